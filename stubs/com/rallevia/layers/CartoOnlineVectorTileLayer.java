/*
 * Stand-in for the map SDK's layer over the vendor's online vector tiles. That tile service is
 * not reachable here: its data source serves no tiles.
 */
package com.rallevia.layers;

import com.rallevia.datasources.TileDataSource;

public class CartoOnlineVectorTileLayer extends CartoVectorTileLayer {
    public CartoOnlineVectorTileLayer(CartoBaseMapStyle style) {
        super(new TileDataSource(0, 14), style);
    }
}
