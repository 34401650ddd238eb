/*
 * Emits only documents whose type is note, all under the single key note, with the whole document
 * as the value.
 */
package eu.eldenia.data.couchbase

import com.couchbase.lite.Emitter
import com.couchbase.lite.Mapper

/**
 * Indexes notes by type.
 */
internal object DeeperCouchbaseImplSetTypeIndexClosure : Mapper {
  override fun map(document: Map<String, Any>, emitter: Emitter) {
    val type = document["type"]?.toString()
    if (type != null && "note" == type) {
      emitter.emit(type, document)
    }
  }

}
