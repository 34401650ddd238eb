/*
 * Exposes document and session counts, timestamps and last sync time as getters.
 */
package eu.eldenia.data.couchbase;

public interface CouchbaseAnalytics {

    int getDocumentCount();

    int getSessionCount();

    long[] getTimestamps();

    long getLastSyncTime();
}
