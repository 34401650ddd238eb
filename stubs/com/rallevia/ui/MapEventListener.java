/*
 * Stand-in for the map SDK's MapEventListener: told of clicks on the map and of its moves.
 */
package com.rallevia.ui;

public class MapEventListener {
    public void onMapClicked(MapClickInfo mapClickInfo) {
    }

    public void onMapMoved() {
    }
}
