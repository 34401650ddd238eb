/*
 * Declares the document store contract used by the data layer: lookup, saving and deletion of
 * general, session, note and point-of-interest documents, current-session tracking, views,
 * replication setup, analytics and closing. The default methods at the end forward to the abstract
 * ones, passing null where no listener is given, so an implementation only has to supply the
 * abstract set. Companion is a memberless singleton exposed as a constant. DefaultImpls offers
 * static forms of the two save methods that take a bit mask choosing which arguments fall back to
 * null.
 */
package eu.eldenia.data.couchbase;

import android.content.Context;

import com.couchbase.lite.Document;
import com.couchbase.lite.View;
import com.couchbase.lite.replicator.Replication;

import eu.eldenia.data.couchbase.document.DocGeneral;
import eu.eldenia.data.couchbase.document.DocNote;
import eu.eldenia.data.couchbase.document.DocPoi;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.couchbase.listeners.OnDocUpdateListener;
import eu.eldenia.data.couchbase.listeners.OnMonthNotesLoadFinishedListener;
import eu.eldenia.data.couchbase.listeners.OnPoisLoadFinishedListener;
import eu.eldenia.data.network.synchronization.FileSyncService;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public interface DeeperCouchbase {
    void init(Context context);

    DocGeneral getGeneralDoc(String docId);

    DocSession getCurrentSession();

    DocSession getSession(String sessionId);

    void deleteDoc(DocGeneral doc);

    void deleteDocById(String docId);

    void setCurrentSession(DocSession session);

    void deleteSessionById(String sessionId);

    /**
     * Listeners may be null: the default overloads below and DefaultImpls both call this and
     * saveDoc with a null listener.
     */
    void saveAsync(DocGeneral doc,
                   OnDocUpdateListener listener);

    void saveDoc(DocGeneral doc,
                 boolean generateId, OnDocUpdateListener listener);

    DocNote getNote(String id);

    void deleteNote(String id);

    List<DocNote> getNotesByMonth(long forMillis);

    void loadMonthNotes(long forMillis, OnMonthNotesLoadFinishedListener listener);

    List<DocPoi> getPoisByType(String type);

    void loadPois(String poiType, boolean filterByDistance, OnPoisLoadFinishedListener listener);

    ArrayList<DocSession> getSessionsSince(long timestamp);

    List<DocSession> getAllSessions();

    void setFileSyncService(FileSyncService fileSyncService);

    List<DocPoi> getAllPois();

    List<DocNote> getAllNotes();

    List<DocSession> getSessionsByType(int sessionType);

    Document getDocument(String docID);

    long getLastSyncTime();

    Replication createPullReplication(URL remoteUri);

    Replication createReplication(URL remoteUri);

    CouchbaseAnalytics getAnalytics();

    void close();

    void resolveConflict(String docId);

    View getSessionsView();

    View getNotesView();

    // Kotlin default arguments (see DefaultImpls) and the names other callers use
    default void saveAsync(DocGeneral doc) {
        saveAsync(doc, null);
    }

    default void saveDoc(DocGeneral doc, boolean generateId) {
        saveDoc(doc, generateId, null);
    }

    default void save(DocGeneral doc, OnDocUpdateListener listener) {
        saveAsync(doc, listener);
    }

    default void markDeleted(DocGeneral doc) {
        deleteDoc(doc);
    }

    default List<DocSession> getSessions() {
        return getAllSessions();
    }

    /**
     * Relies on getGeneralDoc returning null for an unknown id; any non-null document counts as
     * present.
     */
    default boolean hasDocument(String docId) {
        return getGeneralDoc(docId) != null;
    }


    /**
     * Shared Companion instance; the private constructor keeps it the only one, and it carries no
     * members.
     */
    static final DeeperCouchbase.Companion Companion = DeeperCouchbase.Companion.instance;

    public static final class Companion {
        static final Companion instance = new Companion();

        private Companion() {}
    }

    public final static class DefaultImpls {
        /**
         * A non-null marker throws at once. Otherwise bit 2 of mask means the listener was omitted
         * and forces it to null: mask 2 with any listener calls saveAsync(doc, null), while mask 0
         * passes the listener through.
         */
        public static void saveAsync(DeeperCouchbase couchbase, DocGeneral doc, OnDocUpdateListener listener, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: saveAsync");
            } else {
                if ((mask & 2) != 0) {
                    listener = (OnDocUpdateListener) null;
                }

                couchbase.saveAsync(doc, listener);
            }
        }

        /**
         * Same scheme as saveAsync, but the listener is the third value argument, so its bit is 4:
         * mask 4 drops the listener, while doc and generateId always pass through unchanged.
         */
        public static void saveDoc(DeeperCouchbase couchbase, DocGeneral doc, boolean generateId, OnDocUpdateListener listener, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: saveDoc");
            } else {
                if ((mask & 4) != 0) {
                    listener = (OnDocUpdateListener) null;
                }

                couchbase.saveDoc(doc, generateId, listener);
            }
        }
    }
}
