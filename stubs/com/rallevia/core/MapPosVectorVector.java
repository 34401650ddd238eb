/*
 * Stand-in for the map SDK's MapPosVectorVector: a list of position lists, each added by value.
 */
package com.rallevia.core;

import java.util.ArrayList;
import java.util.List;

public class MapPosVectorVector {
    private final List<MapPosVector> list = new ArrayList<>();

    public MapPosVectorVector() {
    }

    public MapPosVectorVector(MapPosVectorVector other) {
        list.addAll(other.list);
    }

    public long size() {
        return list.size();
    }

    public MapPosVector get(int i) {
        return list.get(i);
    }

    public void add(MapPosVector poses) {
        list.add(new MapPosVector(poses));
    }

    public void clear() {
        list.clear();
    }
}
