/*
 * Resolves a Couchbase Lite conflict inside a transaction. Each given revision gets a child
 * revision, and every child except the one from the current revision is saved as a deletion, so
 * only the current branch stays live. A failed save returns false, which aborts the transaction.
 */
package eu.eldenia.data.couchbase

import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Document
import com.couchbase.lite.SavedRevision
import com.couchbase.lite.TransactionalTask
import com.elvishew.xlog.XLog

internal class DeeperCouchbaseImplResolveConflictClosure(
  private val document: Document,
  private val revisions: List<SavedRevision>
) : TransactionalTask {

  override fun run(): Boolean {
    try {
      val current = document.currentRevision
      for (rev in revisions) {
        XLog.tag(DeeperCouchbaseImpl.logTag).d("Resolving conflict: $rev")
        val newRev = rev.createRevision()
        if (rev.id != current.id) {
          newRev.setIsDeletion(true)
        }
        val savedRev = newRev.save(true)
        XLog.tag(DeeperCouchbaseImpl.logTag).d("SavedRevision$savedRev")
      }
    } catch (e: NullPointerException) {
      return false
    } catch (e: CouchbaseLiteException) {
      return false
    }

    return true
  }

}
