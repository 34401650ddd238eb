package eu.eldenia.data.service.analytics;

public final class Fields {

    public final static Fields instance = new Fields();
    public final static Fields INSTANCE = instance; // the name the Java callers use

    private Fields() {
    }

    // custom dimensions keys
    public String customDimensionKey(final int index) {
        return "&cd" + index;
    }
}
