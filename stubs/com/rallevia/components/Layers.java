/*
 * Stand-in for the map SDK's Layers: the map view's layers, bottom first.
 */
package com.rallevia.components;

import com.rallevia.layers.Layer;

import java.util.ArrayList;
import java.util.List;

public class Layers {
    private final List<Layer> layers = new ArrayList<>();

    public synchronized void add(Layer layer) {
        layers.add(layer);
    }

    public synchronized void insert(int index, Layer layer) {
        layers.add(index, layer);
    }

    public synchronized long count() {
        return layers.size();
    }

    public synchronized Layer get(int index) {
        return layers.get(index);
    }
}
