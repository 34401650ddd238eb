/*
 * Stand-in for the map SDK's PersistentCacheTileDataSource: hands tile requests to its source and
 * keeps the cache file path and capacity it is given (no tile comes, so nothing is written).
 */
package com.rallevia.datasources;

public class PersistentCacheTileDataSource extends MemoryCacheTileDataSource {
    private final String databasePath;
    private long capacity;

    public PersistentCacheTileDataSource(TileDataSource source, String databasePath) {
        super(source);
        this.databasePath = databasePath;
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }
}
