/*
 * Emits each poi document with its tag string as the key. Documents without a type or a tag are
 * left out of this index.
 */
package eu.eldenia.data.couchbase

import com.couchbase.lite.Emitter
import com.couchbase.lite.Mapper

/**
 * Indexes POIs by tag.
 */
internal object DeeperCouchbaseImplSetPoiIndexClosure : Mapper {

  override fun map(document: Map<String, Any>, emitter: Emitter) {
    if ("poi" == document["type"]?.toString()) {
      val tag = document["tag"]?.toString()
      if (tag != null) {
        emitter.emit(tag, document)
      }
    }
  }

}
