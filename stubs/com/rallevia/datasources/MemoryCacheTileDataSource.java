/*
 * Stand-in for the map SDK's MemoryCacheTileDataSource: hands tile requests to its source.
 */
package com.rallevia.datasources;

import com.rallevia.core.MapTile;
import com.rallevia.datasources.components.TileData;

public class MemoryCacheTileDataSource extends TileDataSource {
    private final TileDataSource source;

    public MemoryCacheTileDataSource(TileDataSource source) {
        super(source.getMinZoom(), source.getMaxZoom());
        this.source = source;
    }

    @Override
    public TileData loadTile(MapTile mapTile) {
        return source.loadTile(mapTile);
    }

    @Override
    public void notifyTilesChanged(boolean removeTiles) {
        source.notifyTilesChanged(removeTiles);
    }
}
