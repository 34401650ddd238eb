/*
 * Emits each note document keyed by the parsed created timestamp, so the view sorts notes by
 * creation. Notes without a created field are not indexed.
 */
package eu.eldenia.data.couchbase

import com.couchbase.lite.Emitter
import com.couchbase.lite.Mapper
import eu.eldenia.data.couchbase.document.DocGeneral

/**
 * Indexes notes by creation date.
 */
internal object DeeperCouchbaseImplSetCreatedIndexMapClosure : Mapper {
  override fun map(document: Map<String, Any>, emitter: Emitter) {
    if ("note" == document["type"].toString()) {
      val created = document["created"]
      if (created != null) {
        emitter.emit(DocGeneral.parseTimestamp(created), document)
      }
    }
  }
}
