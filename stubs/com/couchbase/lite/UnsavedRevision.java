/*
 * Stand-in for Couchbase Lite 1.4's UnsavedRevision: a new revision being edited; save() stores
 * it as a child of its parent revision.
 */
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

public final class UnsavedRevision extends Revision {

    private final String parentId;

    UnsavedRevision(Document document, SavedRevision parent) {
        super(document, new HashMap<String, Object>(), false);
        parentId = parent == null ? null : parent.getId();
        if (parent != null && parent.getProperties() != null) {
            properties.putAll(parent.getProperties());
        }
        properties.put("_id", document.getId());
    }

    @Override
    public String getId() {
        return null;
    }

    /** Replaces the user properties (keys not starting with '_'); keeps _id and _rev. */
    public void setUserProperties(Map<String, Object> userProperties) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (entry.getKey().startsWith("_")) result.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
            if (!entry.getKey().startsWith("_")) result.put(entry.getKey(), entry.getValue());
        }
        properties = result;
    }

    public void setIsDeletion(boolean deletion) {
        this.deletion = deletion;
    }

    public SavedRevision save() throws CouchbaseLiteException {
        return save(false);
    }

    /** Without allowConflict the parent must be a leaf (or, with no parent, the document new or deleted). */
    public SavedRevision save(boolean allowConflict) throws CouchbaseLiteException {
        return document.getDatabase().putRevision(document, parentId, properties, deletion, allowConflict);
    }
}
