/*
 * Stand-in for Couchbase Lite 1.4's View: a named index defined by a map function. The stand-in
 * keeps no stored index: each query runs the map function over the live documents.
 */
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class View {

    private final Database database;
    private final String name;
    private Mapper mapper;

    View(Database database, String name) {
        this.database = database;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Sets the map function; the version tells index versions apart, and is not needed here. */
    public boolean setMap(Mapper mapBlock, String version) {
        mapper = mapBlock;
        return true;
    }

    public Query createQuery() {
        return new Query(database, this);
    }

    /** Removes the view from its database (getView then gives a new one without a map). */
    public void delete() {
        database.removeView(name);
        mapper = null;
    }

    List<QueryRow> map() throws CouchbaseLiteException {
        if (mapper == null) throw new CouchbaseLiteException("View " + name + " has no map function", 404);
        final List<QueryRow> rows = new ArrayList<>();
        for (final Map<String, Object> properties : database.liveDocuments()) {
            mapper.map(properties, new Emitter() {
                @Override
                public void emit(Object key, Object value) {
                    rows.add(new QueryRow(database, (String) properties.get("_id"), key, value));
                }
            });
        }
        return rows;
    }
}
