/*
 * Orders POIs by ascending created value. Equal timestamps return 0, so a stable sort keeps their
 * input order.
 */
package eu.eldenia.data.couchbase

import eu.eldenia.data.couchbase.document.DocPoi

/**
 * Sorting POIs by creation timestamp.
 */
internal object DeeperCouchbaseImplGetDocsPoiFromQueryClosure2 : Comparator<DocPoi> {

  override fun compare(o1: DocPoi, o2: DocPoi): Int {
    return compareByCreated(o1, o2)
  }

  fun compareByCreated(o1: DocPoi, o2: DocPoi): Int {
    return if (o1.created > o2.created) 1 else if (o1.created < o2.created) -1 else 0
  }
}
