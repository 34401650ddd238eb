/*
 * Callback for the save methods, given the document on completion.
 */
package eu.eldenia.data.couchbase.listeners;

import eu.eldenia.data.couchbase.document.DocGeneral;

public interface OnDocUpdateListener {
    void onComplete(DocGeneral doc);
}
