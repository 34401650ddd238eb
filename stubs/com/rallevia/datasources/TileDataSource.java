/*
 * Stand-in for the map SDK's TileDataSource: the base of the tile sources. The stand-in map view
 * draws no tiles; a plain source has none to give.
 */
package com.rallevia.datasources;

import com.rallevia.core.MapTile;
import com.rallevia.datasources.components.TileData;

public class TileDataSource {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;
    private final int minZoom;
    private final int maxZoom;

    public TileDataSource(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
        swigCMemOwn = cMemoryOwn;
        minZoom = 0;
        maxZoom = 24;
    }

    public TileDataSource(int minZoom, int maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    public synchronized void delete() {
        swigCPtr = 0;
        swigCMemOwn = false;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public TileData loadTile(MapTile mapTile) {
        return null;
    }

    /** Nothing holds tiles in the stand-in, so there is nothing to drop or reload. */
    public void notifyTilesChanged(boolean removeTiles) {
    }
}
