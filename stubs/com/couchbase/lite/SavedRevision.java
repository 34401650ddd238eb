/*
 * Stand-in for Couchbase Lite 1.4's SavedRevision: a revision stored in the database.
 */
package com.couchbase.lite;

import java.util.Map;

public final class SavedRevision extends Revision {

    private final String id;
    final String parentId;
    final boolean pulled;

    SavedRevision(Document document, String id, String parentId, Map<String, Object> properties,
                  boolean deletion, boolean pulled) {
        super(document, properties, deletion);
        this.id = id;
        this.parentId = parentId;
        this.pulled = pulled;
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
