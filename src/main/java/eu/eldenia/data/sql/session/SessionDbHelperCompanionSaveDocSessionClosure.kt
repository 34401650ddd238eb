/*
 * Runs as a Runnable that stores one DocSession through the DeeperCouchbaseSingleton instance for
 * the given context. Before saving, it walks every stored session and stops at the first one whose
 * data.fileId equals the new one, logging that file id instead of writing. A null context or
 * session makes run do nothing.
 */
package eu.eldenia.data.sql.session

import android.content.Context
import com.elvishew.xlog.XLog
import eu.eldenia.data.couchbase.DeeperCouchbaseSingleton
import eu.eldenia.data.couchbase.document.DocSession

/**
 * Saves a session document unless a session with the same file id is already stored.
 */
internal class SessionDbHelperCompanionSaveDocSessionClosure(private val context: Context?, private val session: DocSession?) :
    Runnable {
    override fun run() {
        if (this.context != null && this.session != null) {
            for (docSession in DeeperCouchbaseSingleton.instanceFor(context).sessions) {
                if (docSession.data.fileId == this.session.data.fileId) {
                    XLog.logLevel(7).d(
                        "Warning you are trying to save duplicated couchbase session database with name: %s",
                        this.session.data.fileId
                    )
                    // Returning here skips the save below, so this runnable never writes a second
                    // session with a fileId already present in the sessions list.
                    return
                }
            }
            DeeperCouchbaseSingleton.instanceFor(this.context).save(this.session, null)
        }
    }
}
