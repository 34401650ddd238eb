/*
 * Emits each session document keyed by DocGeneral.parseTimestamp of its created field, so the view
 * sorts sessions by creation. Session documents without a created field are skipped.
 */
package eu.eldenia.data.couchbase

import com.couchbase.lite.Emitter
import com.couchbase.lite.Mapper
import eu.eldenia.data.couchbase.document.DocGeneral

/**
 * Indexes sessions by creation date.
 */
internal object DeeperCouchbaseImplSetSessionsIndexClosure : Mapper {
  override fun map(document: Map<String, Any>, emitter: Emitter) {
    if ("session" == document["type"].toString()) {
      val created = document["created"]
      if (created != null) {
        emitter.emit(DocGeneral.parseTimestamp(created), document)
      }
    }
  }
}
