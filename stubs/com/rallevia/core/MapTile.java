/*
 * Stand-in for the map SDK's MapTile: the tile a tile source is asked for. The stand-in map view
 * draws no tiles, so no tile is ever made; the type is what the tile sources pass on.
 */
package com.rallevia.core;

public class MapTile {
    public static long getCPtr(MapTile tile) {
        return 0;
    }
}
