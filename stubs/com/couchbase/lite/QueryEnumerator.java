/*
 * Stand-in for Couchbase Lite 1.4's QueryEnumerator: the rows of a query run, iterated once
 * (iterator() is the enumerator itself) or read by index.
 */
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;

public final class QueryEnumerator implements Iterator<QueryRow>, Iterable<QueryRow> {

    private final List<QueryRow> rows;
    private int next;

    QueryEnumerator(List<QueryRow> rows) {
        this.rows = rows;
    }

    public int getCount() {
        return rows.size();
    }

    public QueryRow getRow(int index) {
        return rows.get(index);
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public QueryRow next() {
        return rows.get(next++);
    }

    @Override
    public Iterator<QueryRow> iterator() {
        return this;
    }
}
