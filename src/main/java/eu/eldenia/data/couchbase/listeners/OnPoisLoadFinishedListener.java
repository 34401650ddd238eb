/*
 * Callback for loadPois, receiving the loaded points of interest as DocPoi documents.
 */
package eu.eldenia.data.couchbase.listeners;

import eu.eldenia.data.couchbase.document.DocPoi;

import java.util.List;

public interface OnPoisLoadFinishedListener {

    void onPoiLoadFinished(List<DocPoi> result);
}
