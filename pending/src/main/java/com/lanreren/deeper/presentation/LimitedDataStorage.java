/*
 * Keeps sonar data points in a BoundedDeque sized by the constructor, appending each new point at
 * the tail and reading the newest back from it.
 */
package com.lanreren.deeper.presentation;

public final class LimitedDataStorage implements SonarDataStorage {

    private final BoundedDeque<SonarData> buffer;

    public LimitedDataStorage(int maxSize) {
        this.buffer = new BoundedDeque<SonarData>(maxSize);
    }

    @Override
    public void add(SonarData data) {
        this.buffer.addLast(data);
    }

    @Override
    public SonarData[] getLatest(int count) {
        if (count == 0)
            return new SonarData[0];

        SonarData[] all = this.buffer.toArray(new SonarData[this.buffer.size()]);
        // A negative count, or one at least the stored size, returns every point; for example, 10
        // stored with count 3 copies indices 7 to 9.
        if (count >= 0 && all.length > count) {
            SonarData[] trimmed = new SonarData[count];
            System.arraycopy(all, all.length - count, trimmed, 0, count);
            return trimmed;
        }
        return all;
    }

    @Override
    public void clear() {
        this.buffer.clear();
    }
}
