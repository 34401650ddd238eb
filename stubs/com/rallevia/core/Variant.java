/*
 * Stand-in for the map SDK's Variant: a boolean, string, double or long value kept as element
 * metadata.
 */
package com.rallevia.core;

public class Variant {
    private final Object value;

    public Variant(boolean value) {
        this.value = value;
    }

    public Variant(String value) {
        this.value = value;
    }

    public Variant(double value) {
        this.value = value;
    }

    public Variant(long value) {
        this.value = value;
    }

    public double getDouble() {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public long getLong() {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
