/*
 * Walks a circular array from a start index to an end index inclusive, wrapping with modulo; a
 * negative end index means there is nothing to visit.
 */
package com.lanreren.deeper;

import com.lanreren.deeper.presentation.SonarSignal;

import java.util.Iterator;

class ChainIterator implements Iterator<SonarSignal> {

    private final int last;
    private int index;
    private final SonarSignal[] elements;
    private boolean finished;

    ChainIterator(SonarSignal[] elements, int startIndex, int endIndex) {
        this.elements = elements;
        this.last = endIndex;
        this.index = startIndex;
        this.finished = this.last < 0;
    }

    @Override
    public boolean hasNext() {
        return !finished;
    }

    @Override
    public SonarSignal next() {
        return nextSignal();
    }

    public SonarSignal nextSignal() {
        SonarSignal result = elements[index];
        // Marks the iteration finished after returning the end slot. With length 4, start 2 and
        // end 0, it yields slots 2, 3 and 0.
        finished = finished || index == last;
        index = (index + 1) % elements.length;
        return result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

}
