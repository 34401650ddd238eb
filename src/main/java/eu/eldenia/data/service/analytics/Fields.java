package eu.eldenia.data.service.analytics;

public final class Fields {

    public final static Fields instance = new Fields();

    private Fields() {
    }

    // custom dimensions keys
    public String customDimensionKey(final int index) {
        return "&cd" + index;
    }
}
