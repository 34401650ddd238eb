/*
 * Stand-in for the map SDK's MapBounds: the axis-aligned box spanned by two positions.
 */
package com.rallevia.core;

public class MapBounds {
    private final MapPos min;
    private final MapPos max;

    public MapBounds(MapPos min, MapPos max) {
        this.min = new MapPos(Math.min(min.getX(), max.getX()), Math.min(min.getY(), max.getY()));
        this.max = new MapPos(Math.max(min.getX(), max.getX()), Math.max(min.getY(), max.getY()));
    }

    public MapPos getMin() {
        return min;
    }

    public MapPos getMax() {
        return max;
    }

    public MapPos getCenter() {
        return new MapPos((min.getX() + max.getX()) / 2, (min.getY() + max.getY()) / 2);
    }

    public boolean contains(MapPos pos) {
        return pos.getX() >= min.getX() && pos.getX() <= max.getX() && pos.getY() >= min.getY() && pos.getY() <= max.getY();
    }
}
