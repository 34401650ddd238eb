/*
 * Stand-in for the map SDK's Projection: converts between WGS84 (longitude, latitude) and the
 * map's internal coordinates.
 */
package com.rallevia.projections;

import com.rallevia.core.MapPos;

public abstract class Projection {
    public abstract MapPos fromWgs84(MapPos wgs84Pos);

    public abstract MapPos toWgs84(MapPos mapPos);

    public MapPos fromLatLong(double latitude, double longitude) {
        return fromWgs84(new MapPos(longitude, latitude));
    }
}
