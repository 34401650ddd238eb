/*
 * Copies every DocGeneral field except _id onto the new revision, then sets updated to the current
 * time in milliseconds. Properties that are not in the map keep their existing values.
 */
package eu.eldenia.data.couchbase

import com.couchbase.lite.Document
import com.couchbase.lite.UnsavedRevision
import eu.eldenia.data.couchbase.document.DocGeneral

internal class DeeperCouchbaseImplUpdateDocumentClosure(private val general: DocGeneral) : Document.DocumentUpdater {
  override fun update(newRevision: UnsavedRevision): Boolean {
    val properties = newRevision.properties
    for ((key, value) in general.toMap()) {
      if ("_id" == key) {
        continue
      }
      properties[key] = value
    }

    properties["updated"] = System.currentTimeMillis()
    newRevision.setUserProperties(properties)
    return true
  }
}
