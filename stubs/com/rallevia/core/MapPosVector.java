/*
 * Stand-in for the map SDK's MapPosVector: a list of positions, held by value (callers reuse and
 * clear their vectors after handing them over, so the elements that take one copy it).
 */
package com.rallevia.core;

import java.util.ArrayList;
import java.util.List;

public class MapPosVector {
    private final List<MapPos> list;

    public MapPosVector() {
        list = new ArrayList<>();
    }

    public MapPosVector(MapPosVector other) {
        list = new ArrayList<>(other.list);
    }

    public long size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public MapPos get(int i) {
        return list.get(i);
    }

    public void add(MapPos pos) {
        list.add(pos);
    }

    public void clear() {
        list.clear();
    }
}
