/*
 * Stand-in for Couchbase Lite 1.4's Emitter: a map function emits index rows through it.
 */
package com.couchbase.lite;

public interface Emitter {
    void emit(Object key, Object value);
}
