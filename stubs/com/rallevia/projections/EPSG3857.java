/*
 * Stand-in for the map SDK's EPSG3857: spherical Web Mercator on a sphere of the WGS84 equatorial
 * radius, in metres; latitudes are held within the square world (about +-85.05 degrees).
 */
package com.rallevia.projections;

import com.rallevia.core.MapPos;

public class EPSG3857 extends Projection {
    public static final double EARTH_RADIUS = 6378137.0;
    private static final double MAX_LATITUDE = Math.toDegrees(2 * Math.atan(Math.exp(Math.PI)) - Math.PI / 2);

    @Override
    public MapPos fromWgs84(MapPos wgs84Pos) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, wgs84Pos.getY()));
        double x = EARTH_RADIUS * Math.toRadians(wgs84Pos.getX());
        double y = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
        return new MapPos(x, y);
    }

    @Override
    public MapPos toWgs84(MapPos mapPos) {
        double lng = Math.toDegrees(mapPos.getX() / EARTH_RADIUS);
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(mapPos.getY() / EARTH_RADIUS)) - Math.PI / 2);
        return new MapPos(lng, lat);
    }
}
