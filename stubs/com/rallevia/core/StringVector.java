/*
 * Stand-in for the map SDK's StringVector: a list of strings.
 */
package com.rallevia.core;

import java.util.ArrayList;
import java.util.List;

public class StringVector {
    private final List<String> list;

    public StringVector(List<String> strings) {
        list = new ArrayList<>(strings);
    }

    public long size() {
        return list.size();
    }

    public String get(int i) {
        return list.get(i);
    }
}
