/*
 * Stand-in for Couchbase Lite 1.4's Document (the served 1.4.1 can't run on Arm: README,
 * stand-ins). A document may have several leaf revisions after a pull (a conflict); the current
 * one is the winner: a live leaf before a deleted one, then the higher generation, then the
 * greater revision ID.
 */
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Document {

    private final Database database;
    private final String documentId;
    private SavedRevision winner;
    private long loadedAt = -1;

    Document(Database database, String documentId) {
        this.database = database;
        this.documentId = documentId;
    }

    public interface DocumentUpdater {
        boolean update(UnsavedRevision newRevision);
    }

    public String getId() {
        return documentId;
    }

    public Database getDatabase() {
        return database;
    }

    private synchronized SavedRevision winner() {
        long version = database.version();
        if (loadedAt != version) {
            winner = null;
            for (SavedRevision leaf : database.leaves(this)) {
                if (winner == null || Database.wins(leaf, winner)) winner = leaf;
            }
            loadedAt = version;
        }
        return winner;
    }

    /** The current revision, or null when the document does not exist or is deleted. */
    public SavedRevision getCurrentRevision() {
        SavedRevision current = winner();
        return current == null || current.isDeletion() ? null : current;
    }

    public String getCurrentRevisionId() {
        SavedRevision current = getCurrentRevision();
        return current == null ? null : current.getId();
    }

    public boolean isDeleted() {
        SavedRevision current = winner();
        return current != null && current.isDeletion();
    }

    public Map<String, Object> getProperties() {
        SavedRevision current = getCurrentRevision();
        return current == null ? null : current.getProperties();
    }

    public Object getProperty(String key) {
        Map<String, Object> properties = getProperties();
        return properties == null ? null : properties.get(key);
    }

    /** Stores a new revision; "_rev" in the properties must name the current revision (else 409). */
    public SavedRevision putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        Object rev = properties.get("_rev");
        boolean deletion = Boolean.TRUE.equals(properties.get("_deleted"));
        return database.putRevision(this, rev == null ? null : rev.toString(), properties, deletion, false);
    }

    /** Calls the updater on a new revision and saves it, again on a conflict; null if the updater declines. */
    public SavedRevision update(DocumentUpdater updater) throws CouchbaseLiteException {
        while (true) {
            UnsavedRevision revision = createRevision();
            if (!updater.update(revision)) return null;
            try {
                return revision.save();
            } catch (CouchbaseLiteException e) {
                if (e.code != 409) throw e;
            }
        }
    }

    public UnsavedRevision createRevision() {
        return new UnsavedRevision(this, getCurrentRevision());
    }

    public boolean delete() throws CouchbaseLiteException {
        SavedRevision current = getCurrentRevision();
        if (current == null) throw new CouchbaseLiteException("No document " + documentId, 404);
        return database.putRevision(this, current.getId(), null, true, false) != null;
    }

    /** The live leaf revisions: more than one means a conflict. */
    public List<SavedRevision> getConflictingRevisions() throws CouchbaseLiteException {
        List<SavedRevision> result = new ArrayList<>();
        for (SavedRevision leaf : database.leaves(this)) {
            if (!leaf.isDeletion()) result.add(leaf);
        }
        return result;
    }
}
