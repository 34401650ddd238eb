/*
 * Stand-in for the map SDK's VectorElementVector: a list of vector elements.
 */
package com.rallevia.vectorelements;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VectorElementVector extends AbstractList<VectorElement> {
    private final List<VectorElement> list;

    public VectorElementVector() {
        list = new ArrayList<>();
    }

    public VectorElementVector(Collection<VectorElement> elements) {
        list = new ArrayList<>(elements);
    }

    @Override
    public VectorElement get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public VectorElement set(int index, VectorElement element) {
        return list.set(index, element);
    }

    @Override
    public void add(int index, VectorElement element) {
        list.add(index, element);
    }

    @Override
    public VectorElement remove(int index) {
        return list.remove(index);
    }
}
