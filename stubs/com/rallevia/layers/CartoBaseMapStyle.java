/*
 * Stand-in for the map SDK's CartoBaseMapStyle: the vendor base-map style the app asks for.
 */
package com.rallevia.layers;

public enum CartoBaseMapStyle {
    CARTO_BASEMAP_STYLE_VOYAGER
}
