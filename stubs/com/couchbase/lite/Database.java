/*
 * Stand-in for Couchbase Lite 1.4's Database (the served 1.4.1 needs storage natives that exist for
 * Linux x86 only: README, stand-ins). One Android SQLite file holds every revision of every
 * document: revs(seq, doc_id, rev_id, parent, deleted, leaf, pulled, json), where json holds the
 * user properties (the keys not starting with '_'); checkpoints(remote, value) holds the
 * replications' progress. Revision IDs are "<generation>-<random hex>".
 * Change listeners are called on the writing thread, after the write (or its transaction) commits.
 */
package com.couchbase.lite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.couchbase.lite.replicator.Replication;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class Database {

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static final class ChangeEvent {
        private final Database source;
        private final List<DocumentChange> changes;

        ChangeEvent(Database source, List<DocumentChange> changes) {
            this.source = source;
            this.changes = changes;
        }

        public Database getSource() {
            return source;
        }

        public List<DocumentChange> getChanges() {
            return changes;
        }
    }

    private final Manager manager;
    private final String name;
    private final File file;
    private final SQLiteDatabase db;
    private boolean open = true;
    private final AtomicLong version = new AtomicLong();
    private final Map<String, Document> documents = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final ThreadLocal<List<DocumentChange>> pending = new ThreadLocal<List<DocumentChange>>() {
        @Override
        protected List<DocumentChange> initialValue() {
            return new ArrayList<>();
        }
    };

    Database(Manager manager, String name, File file) {
        this.manager = manager;
        this.name = name;
        this.file = file;
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS revs (seq INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " doc_id TEXT NOT NULL, rev_id TEXT NOT NULL, parent TEXT, deleted INTEGER NOT NULL,"
                + " leaf INTEGER NOT NULL, pulled INTEGER NOT NULL, json TEXT, UNIQUE (doc_id, rev_id))");
        db.execSQL("CREATE TABLE IF NOT EXISTS checkpoints (remote TEXT PRIMARY KEY, value TEXT)");
    }

    public String getName() {
        return name;
    }

    public Manager getManager() {
        return manager;
    }

    public boolean isOpen() {
        return open;
    }

    void close() {
        if (!open) return;
        open = false;
        db.close();
        manager.forget(this);
    }

    /** Closes the database and deletes its file. */
    public void delete() throws CouchbaseLiteException {
        close();
        SQLiteDatabase.deleteDatabase(file);
    }

    public Document getDocument(String documentId) {
        if (documentId == null || documentId.isEmpty()) return null;
        synchronized (documents) {
            Document document = documents.get(documentId);
            if (document == null) {
                document = new Document(this, documentId);
                documents.put(documentId, document);
            }
            return document;
        }
    }

    /** The document, or null when it has no current revision (never saved, or deleted). */
    public Document getExistingDocument(String documentId) {
        Document document = getDocument(documentId);
        return document == null || document.getCurrentRevision() == null ? null : document;
    }

    /** A new document with a random ID; it is stored with its first revision. */
    public Document createDocument() {
        return getDocument(UUID.randomUUID().toString());
    }

    public int getDocumentCount() {
        try (Cursor c = db.rawQuery("SELECT COUNT(DISTINCT doc_id) FROM revs WHERE leaf = 1 AND deleted = 0", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public View getView(String viewName) {
        synchronized (views) {
            View view = views.get(viewName);
            if (view == null) {
                view = new View(this, viewName);
                views.put(viewName, view);
            }
            return view;
        }
    }

    void removeView(String viewName) {
        synchronized (views) {
            views.remove(viewName);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /** Runs the task in one SQLite transaction; it is rolled back when the task returns false. */
    public boolean runInTransaction(TransactionalTask task) {
        boolean ok = false;
        db.beginTransaction();
        try {
            ok = task.run();
            if (ok) db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            version.incrementAndGet();
            if (!ok && !db.inTransaction()) pending.get().clear();
        }
        notifyChanges();
        return ok;
    }

    public Replication createPushReplication(URL remote) {
        return new Replication(this, remote, false);
    }

    public Replication createPullReplication(URL remote) {
        return new Replication(this, remote, true);
    }

    // ---- storage ----

    long version() {
        return version.get();
    }

    static int generation(String revId) {
        return Integer.parseInt(revId.substring(0, revId.indexOf('-')));
    }

    /** True when a beats b as the current revision. */
    static boolean wins(SavedRevision a, SavedRevision b) {
        if (a.isDeletion() != b.isDeletion()) return !a.isDeletion();
        int ga = generation(a.getId()), gb = generation(b.getId());
        return ga != gb ? ga > gb : a.getId().compareTo(b.getId()) > 0;
    }

    List<SavedRevision> leaves(Document document) {
        List<SavedRevision> result = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT rev_id, deleted, json FROM revs WHERE doc_id = ? AND leaf = 1",
                new String[]{document.getId()})) {
            while (c.moveToNext()) {
                boolean deleted = c.getInt(1) != 0;
                result.add(new SavedRevision(document, c.getString(0),
                        properties(c.getString(2), document.getId(), c.getString(0), deleted), deleted));
            }
        }
        return result;
    }

    /** The properties of each live document's current revision, in document ID order. */
    List<Map<String, Object>> liveDocuments() {
        Map<String, SavedRevision> winners = new LinkedHashMap<>();
        try (Cursor c = db.rawQuery("SELECT doc_id, rev_id, deleted, json FROM revs WHERE leaf = 1 ORDER BY doc_id", null)) {
            while (c.moveToNext()) {
                String docId = c.getString(0);
                boolean deleted = c.getInt(2) != 0;
                SavedRevision rev = new SavedRevision(getDocument(docId), c.getString(1),
                        properties(c.getString(3), docId, c.getString(1), deleted), deleted);
                SavedRevision best = winners.get(docId);
                if (best == null || wins(rev, best)) winners.put(docId, rev);
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (SavedRevision rev : winners.values()) {
            if (!rev.isDeletion()) result.add(rev.getProperties());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> properties(String json, String docId, String revId, boolean deleted) {
        Map<String, Object> result;
        try {
            result = json == null ? new HashMap<String, Object>() : Manager.getObjectMapper().readValue(json, Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        result.put("_id", docId);
        result.put("_rev", revId);
        if (deleted) result.put("_deleted", true);
        return result;
    }

    private static String json(Map<String, Object> properties) throws CouchbaseLiteException {
        if (properties == null) return null;
        Map<String, Object> user = new HashMap<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (!entry.getKey().startsWith("_")) user.put(entry.getKey(), entry.getValue());
        }
        try {
            return Manager.getObjectMapper().writeValueAsString(user);
        } catch (IOException e) {
            throw new CouchbaseLiteException("Properties are not JSON: " + e.getMessage(), 400);
        }
    }

    private boolean exists(String docId, String revId) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM revs WHERE doc_id = ? AND rev_id = ?", new String[]{docId, revId})) {
            return c.moveToFirst();
        }
    }

    private void insert(String docId, String revId, String parent, boolean deleted, boolean pulled, String json) {
        ContentValues values = new ContentValues();
        values.put("doc_id", docId);
        values.put("rev_id", revId);
        values.put("parent", parent);
        values.put("deleted", deleted ? 1 : 0);
        values.put("leaf", 1);
        values.put("pulled", pulled ? 1 : 0);
        values.put("json", json);
        db.insertOrThrow("revs", null, values);
        if (parent != null) {
            db.execSQL("UPDATE revs SET leaf = 0 WHERE doc_id = ? AND rev_id = ?", new Object[]{docId, parent});
        }
    }

    /**
     * Stores a new revision as a child of prevRevId. Without allowConflict, prevRevId must be a
     * leaf, and a null prevRevId needs the document to be new or deleted (else 409).
     */
    SavedRevision putRevision(Document document, String prevRevId, Map<String, Object> properties,
                              boolean deletion, boolean allowConflict) throws CouchbaseLiteException {
        String docId = document.getId();
        String json = json(properties);
        String parent = prevRevId;
        String revId = null;
        CouchbaseLiteException error = null;
        db.beginTransaction();
        try {
            SavedRevision winner = null;
            boolean parentIsLeaf = false;
            for (SavedRevision leaf : leaves(document)) {
                if (winner == null || wins(leaf, winner)) winner = leaf;
                if (leaf.getId().equals(prevRevId)) parentIsLeaf = true;
            }
            if (prevRevId != null && !parentIsLeaf && !exists(docId, prevRevId)) {
                error = new CouchbaseLiteException("No revision " + prevRevId + " of " + docId, 404);
            } else if (prevRevId != null && !parentIsLeaf && !allowConflict) {
                error = new CouchbaseLiteException("Revision " + prevRevId + " of " + docId + " is not current", 409);
            } else if (prevRevId == null && winner != null && !winner.isDeletion() && !allowConflict) {
                error = new CouchbaseLiteException("Document " + docId + " exists", 409);
            } else {
                if (prevRevId == null && winner != null && winner.isDeletion()) parent = winner.getId();
                revId = (parent == null ? 1 : generation(parent) + 1) + "-" + UUID.randomUUID().toString().replace("-", "");
                insert(docId, revId, parent, deletion, false, json);
                pending.get().add(new DocumentChange(docId, revId, deletion, null));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            version.incrementAndGet();
        }
        if (error != null) throw error;
        notifyChanges();
        return new SavedRevision(document, revId, properties(json, docId, revId, deletion), deletion);
    }

    private void notifyChanges() {
        if (db.inTransaction() || pending.get().isEmpty()) return;
        List<DocumentChange> changes = pending.get();
        pending.set(new ArrayList<DocumentChange>());
        ChangeEvent event = new ChangeEvent(this, Collections.unmodifiableList(changes));
        for (ChangeListener listener : listeners) {
            listener.changed(event);
        }
    }

    // ---- for the replicator (not Couchbase Lite API) ----

    public String getCheckpoint(String remote) {
        try (Cursor c = db.rawQuery("SELECT value FROM checkpoints WHERE remote = ?", new String[]{remote})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void setCheckpoint(String remote, String value) {
        db.execSQL("INSERT OR REPLACE INTO checkpoints (remote, value) VALUES (?, ?)", new Object[]{remote, value});
    }

    /**
     * Adds to out each leaf revision (properties with _id, _rev, _deleted when deleted, and _history:
     * its revision ID then its ancestors') stored after the sequence since, except pulled ones.
     * Returns the last sequence stored.
     */
    public long changesToPush(long since, List<Map<String, Object>> out) {
        long last = since;
        try (Cursor c = db.rawQuery("SELECT MAX(seq) FROM revs", null)) {
            if (c.moveToFirst()) last = Math.max(last, c.getLong(0));
        }
        try (Cursor c = db.rawQuery("SELECT doc_id, rev_id, deleted, json FROM revs WHERE leaf = 1 AND pulled = 0 AND seq > ?",
                new String[]{String.valueOf(since)})) {
            while (c.moveToNext()) {
                String docId = c.getString(0);
                Map<String, Object> doc = properties(c.getString(3), docId, c.getString(1), c.getInt(2) != 0);
                List<String> history = new ArrayList<>();
                for (String rev = c.getString(1); rev != null; ) {
                    history.add(rev);
                    try (Cursor p = db.rawQuery("SELECT parent FROM revs WHERE doc_id = ? AND rev_id = ?", new String[]{docId, rev})) {
                        rev = p.moveToFirst() ? p.getString(0) : null;
                    }
                }
                doc.put("_history", history);
                out.add(doc);
            }
        }
        return last;
    }

    /**
     * Stores a revision pulled from source (a document as pushed: _id, _rev, _history, _deleted)
     * under its nearest ancestor stored here; a revision already stored is skipped. If that
     * ancestor is not a leaf the document gets a second leaf: a conflict.
     */
    public void insertPulled(Map<String, Object> doc, URL source) throws CouchbaseLiteException {
        String docId = String.valueOf(doc.get("_id"));
        String revId = String.valueOf(doc.get("_rev"));
        boolean deleted = Boolean.TRUE.equals(doc.get("_deleted"));
        Object history = doc.get("_history");
        String json = json(doc);
        boolean added = false;
        db.beginTransaction();
        try {
            if (!exists(docId, revId)) {
                String parent = null;
                List<?> ancestors = history instanceof List ? (List<?>) history : Collections.emptyList();
                for (int i = 1; i < ancestors.size() && parent == null; i++) {
                    if (exists(docId, String.valueOf(ancestors.get(i)))) parent = String.valueOf(ancestors.get(i));
                }
                insert(docId, revId, parent, deleted, true, json);
                pending.get().add(new DocumentChange(docId, revId, deleted, source));
                added = true;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (added) version.incrementAndGet();
        }
        notifyChanges();
    }
}
