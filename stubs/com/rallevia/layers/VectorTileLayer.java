/*
 * Stand-in for the map SDK's VectorTileLayer: a base-map layer over a tile data source. The
 * stand-in map view draws no tiles, so the layer keeps its settings only.
 */
package com.rallevia.layers;

import com.rallevia.datasources.TileDataSource;

public class VectorTileLayer extends Layer {
    private final TileDataSource dataSource;
    private TileSubstitutionPolicy tileSubstitutionPolicy = TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_ALL;
    private boolean preloading;

    public VectorTileLayer(TileDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public TileDataSource getDataSource() {
        return dataSource;
    }

    public TileSubstitutionPolicy getTileSubstitutionPolicy() {
        return tileSubstitutionPolicy;
    }

    public void setTileSubstitutionPolicy(TileSubstitutionPolicy policy) {
        tileSubstitutionPolicy = policy;
    }

    public void setPreloading(boolean preloading) {
        this.preloading = preloading;
    }
}
