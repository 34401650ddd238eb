/*
 * Stand-in for the map SDK's vector tile layer with one of the vendor's base-map styles.
 */
package com.rallevia.layers;

import com.rallevia.datasources.TileDataSource;

public class CartoVectorTileLayer extends VectorTileLayer {
    private final CartoBaseMapStyle style;

    public CartoVectorTileLayer(TileDataSource dataSource, CartoBaseMapStyle style) {
        super(dataSource);
        this.style = style;
    }
}
