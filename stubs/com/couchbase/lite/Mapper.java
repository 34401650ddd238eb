/*
 * Stand-in for Couchbase Lite 1.4's Mapper: a view's map function, given each live document's
 * properties (with _id and _rev).
 */
package com.couchbase.lite;

import java.util.Map;

public interface Mapper {
    void map(Map<String, Object> document, Emitter emitter);
}
