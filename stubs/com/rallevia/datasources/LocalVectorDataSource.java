/*
 * Stand-in for the map SDK's LocalVectorDataSource: keeps vector elements in memory, in the
 * coordinates of its projection.
 */
package com.rallevia.datasources;

import com.rallevia.projections.Projection;
import com.rallevia.vectorelements.VectorElement;
import com.rallevia.vectorelements.VectorElementVector;

public class LocalVectorDataSource {
    private final Projection projection;
    private final VectorElementVector elements = new VectorElementVector();

    public LocalVectorDataSource(Projection projection) {
        this.projection = projection;
    }

    public Projection getProjection() {
        return projection;
    }

    public synchronized void add(VectorElement element) {
        elements.add(element);
    }

    public synchronized boolean remove(VectorElement element) {
        return elements.remove(element);
    }

    public synchronized void clear() {
        elements.clear();
    }

    public synchronized VectorElementVector getAll() {
        return new VectorElementVector(elements);
    }

    public synchronized void setAll(VectorElementVector all) {
        elements.clear();
        elements.addAll(all);
    }
}
