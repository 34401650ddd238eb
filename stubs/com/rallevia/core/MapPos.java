/*
 * Stand-in for the map SDK's MapPos (the SDK is not served here): an immutable map position,
 * x/y in the coordinates of its projection (longitude/latitude for WGS84).
 */
package com.rallevia.core;

public class MapPos {
    private final double x;
    private final double y;

    public MapPos(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MapPos && Double.compare(((MapPos) o).x, x) == 0 && Double.compare(((MapPos) o).y, y) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return "MapPos [x=" + x + ", y=" + y + "]";
    }
}
