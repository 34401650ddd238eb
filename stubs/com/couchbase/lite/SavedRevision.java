/*
 * Stand-in for Couchbase Lite 1.4's SavedRevision: a revision stored in the database.
 */
package com.couchbase.lite;

import java.util.Map;

public final class SavedRevision extends Revision {

    private final String id;

    SavedRevision(Document document, String id, Map<String, Object> properties, boolean deletion) {
        super(document, properties, deletion);
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /** A new revision whose parent is this one, with a copy of its properties. */
    public UnsavedRevision createRevision() {
        return new UnsavedRevision(document, this);
    }
}
