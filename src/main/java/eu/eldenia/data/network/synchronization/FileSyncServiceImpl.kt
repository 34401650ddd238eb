package eu.eldenia.data.network.synchronization

import android.content.Context
import com.couchbase.lite.DocumentChange
import com.couchbase.lite.replicator.Replication
import com.crashlytics.android.Crashlytics
import com.elvishew.xlog.XLog
import eu.eldenia.common.utils.adapter.FileUtils
import eu.eldenia.data.couchbase.CouchbasePreferences
import eu.eldenia.data.couchbase.DeeperCouchbase
import eu.eldenia.data.couchbase.DeeperCouchbaseImpl
import eu.eldenia.data.couchbase.document.DocSession
import eu.eldenia.data.couchbase.document.DocFileStatus
import eu.eldenia.data.couchbase.entity.CouchbaseUser
import eu.eldenia.data.events.AllDocsSyncFinishedEvent
import eu.eldenia.data.events.DownloadCompletedEvent
import eu.eldenia.data.events.DownloadFailedEvent
import eu.eldenia.data.events.PhotosSyncFinishedEvent
import eu.eldenia.data.events.SessionSyncFinishedEvent
import eu.eldenia.data.events.UploadFailedEvent
import eu.eldenia.data.sql.session.SessionDbHelper
import java.io.File
import java.io.IOException
import java.net.URL
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Response

/**
 * The sync engine. The documents (sessions, notes, POIs) replicate both ways with the user's own
 * database on the sync gateway, whose credentials come from `api/sync` (kept for 10 days in
 * [CouchbasePreferences]). The file of a session goes through the upload API: `POST api/upload` gives
 * the file its server id (the local file is renamed to it), `PUT api/upload` sends the bytes (the rest
 * of them, from the offset the server reports, when an upload was cut), and the file's validity on the
 * server makes it UPLOADED. Status of a session file: PENDING -> UPLOADING -> UPLOADED.
 */
class FileSyncServiceImpl(context: Context,
                          private val couchbase: DeeperCouchbase,
                          private val backend: CouchbaseBackend,
                          private val token: String) : FileSyncService {

    interface OnFilesUploadedListener {
        fun onFilesUploaded()
    }

    interface OnReplicationCreatedListener {
        fun onReplicationCreated()
    }

    companion object {
        @Volatile
        private var uploading = false

        fun isUploading() = uploading
    }

    private val context = context.applicationContext
    private val preferences = CouchbasePreferences(context)
    private var replications: List<Replication> = emptyList()
    private var replicationListener: OnReplicationCreatedListener? = null
    private var paused = false
    private var backoff = false
    private var backoffDelayAmount = 0L
    private var expectedUploadSize = 0L
    private var wasActive = false
    @Volatile
    private var cancelled = false
    @Volatile
    private var starting = false

    override fun getPreferences() = preferences

    override fun setCredentials(credentials: CouchbaseUser) {
        preferences.saveUser(credentials)
        stopSync()
        val url = URL(credentials.url)
        val remote = URL("${url.protocol}://${credentials.user}:${credentials.password}@${url.authority}${url.file}")
        replications = listOfNotNull(couchbase.createReplication(remote), couchbase.createPullReplication(remote))
        replications.forEach {
            it.isContinuous = true
            it.addChangeListener { onReplicationChanged() }
            if (!paused) it.start()
        }
        if (replications.isNotEmpty()) replicationListener?.onReplicationCreated()
    }

    /** Posts [AllDocsSyncFinishedEvent] each time the replications settle after moving documents. */
    private fun onReplicationChanged() {
        val active = replications.any { it.status == Replication.ReplicationStatus.REPLICATION_ACTIVE }
        if (wasActive && !active) EventBus.getDefault().post(AllDocsSyncFinishedEvent())
        wasActive = active
    }

    override fun onDocumentsChanged(changes: List<DocumentChange>) {
        // a pulled session that is also changed here is kept as a conflict: resolve it
        changes.filter { it.source != null }.forEach { (couchbase as? DeeperCouchbaseImpl)?.resolveConflict(it.documentId) }
    }

    override fun startSync() {
        starting = true
        try {
            val saved = preferences.getUser()
            if (saved != null && !preferences.isUserSyncStale()) {
                setCredentials(saved)
                return
            }
            val response = execute { backend.getUserCredentials(token) }
            val credentials = response?.body()
            if (response?.isSuccessful == true && credentials != null) {
                preferences.setLastUserCredentialSync(System.currentTimeMillis())
                setCredentials(credentials)
            } else {
                XLog.w("no sync credentials: ${response?.code()}")
            }
        } finally {
            starting = false
        }
    }

    override fun stopSync() {
        replications.forEach { it.stop() }
        replications = emptyList()
    }

    override fun getReplication(): Replication? = replications.firstOrNull()

    /** True when nothing is left to replicate; not while [startSync] is still setting the replications up. */
    override fun isSyncing() = !starting && replications.none {
        it.status == Replication.ReplicationStatus.REPLICATION_ACTIVE || it.lastError != null
    }

    override fun pauseReplication() {
        replications.forEach { it.stop() }
    }

    override fun resumeReplication() {
        if (!paused) replications.forEach { it.start() }
    }

    override fun setPaused(paused: Boolean) {
        this.paused = paused
        if (paused) pauseReplication() else resumeReplication()
    }

    override fun setReplicationListener(listener: OnReplicationCreatedListener) {
        replicationListener = listener
        if (replications.isNotEmpty()) listener.onReplicationCreated()
    }

    override fun clearSessions() {
        stopSync()
        preferences.clearUser()
        preferences.setLastUserCredentialSync(-1)
    }

    override fun getPendingSessions(): List<DocSession> = couchbase.allSessions.filter {
        (it.data.status == DocFileStatus.PENDING || it.data.status == DocFileStatus.UPLOADING) &&
                !DocSession.isCurrentSession(couchbase, it) && it.getFile(context).exists()
    }

    override fun hasPendingFiles() = getPendingSessions().isNotEmpty()

    override fun getFileIds() = getPendingSessions().mapNotNull { it.data.fileId }

    override fun isUploading() = uploading

    override fun setExpectedUploadSize(expectedSize: Long) {
        // FileSyncIntentService's "sync all": the sync starts anew and the waiting files go up
        expectedUploadSize = expectedSize
        startSync()
        retryUpload()
    }

    override fun setBackoffDelay(backoffDelay: Boolean, backoffDelayAmount: Long) {
        backoff = backoffDelay
        this.backoffDelayAmount = backoffDelayAmount
        if (!backoffDelay) retryUpload() else if (uploading) cancelUploads() else postFilesSynced()
    }

    override fun cancelUploads() {
        cancelled = true
    }

    override fun resetState() {
        cancelled = false
        backoff = false
        uploading = false
    }

    override fun retryUpload() {
        if (!backoff) uploadSessionFiles(ArrayList(getPendingSessions()), expectedUploadSize, null)
    }

    override fun uploadSessionFiles(sessions: ArrayList<DocSession>, expectedSize: Long,
                                    callback: OnFilesUploadedListener?) {
        expectedUploadSize = expectedSize
        cancelled = false
        uploading = true
        try {
            for (session in sessions) {
                if (cancelled) break
                if (!uploadSession(session)) {
                    EventBus.getDefault().post(UploadFailedEvent(session.data.fileId ?: ""))
                }
            }
        } finally {
            uploading = false
        }
        postFilesSynced()
        callback?.onFilesUploaded()
    }

    /** The file sync is over: the sessions' files, and so the photos (the engine sends no photo files of its own). */
    private fun postFilesSynced() {
        EventBus.getDefault().post(SessionSyncFinishedEvent())
        EventBus.getDefault().post(PhotosSyncFinishedEvent())
    }

    override fun startFileTransfer(fileId: String, upload: Boolean, saveData: Boolean): Boolean {
        if (upload) {
            val session = couchbase.getSession(fileId) ?: return false
            uploading = true
            try {
                return uploadSession(session)
            } finally {
                uploading = false
            }
        }
        val response = execute { backend.getFile(token, fileId) } ?: return false
        val body = response.body()
        if (!response.isSuccessful || body == null) return false
        if (!saveData) {
            body.close()
            return true
        }
        val file = File(FileUtils.getFilesDirPath(context), fileId)
        val part = File(file.path + ".part")
        return try {
            body.byteStream().use { input -> part.outputStream().use { input.copyTo(it) } }
            part.renameTo(file)
        } catch (e: IOException) {
            Crashlytics.logException(e)
            part.delete()
            false
        }
    }

    override fun updateSessionStatus(session: DocSession, status: Int) {
        // HistoryActivity's download of a session file; status is the session's place in its list
        val fileId = session.data.fileId
        if (fileId != null && startFileTransfer(fileId, false, true)) {
            EventBus.getDefault().post(DownloadCompletedEvent(status, fileId))
        } else {
            EventBus.getDefault().post(DownloadFailedEvent(status, fileId))
        }
    }

    override fun getFileResponse(fileId: String): Response<ResponseBody>? = execute { backend.validateFile(token, fileId) }

    /** Uploads the file of one session; true when the server holds it whole and valid. */
    private fun uploadSession(session: DocSession): Boolean {
        val file = session.getFile(context)
        if (!file.exists()) return false
        val length = file.length()
        var offset = -1L
        if (session.data.status == DocFileStatus.UPLOADING) {
            // the server knows this file: go on from where it is
            val state = execute { backend.resumeUpload(token, "bytes */$length", session.data.fileId!!) }
            if (state?.isSuccessful == true) {
                offset = state.headers().get("Range")?.substringAfterLast('-')?.toLongOrNull()?.plus(1) ?: 0L
            }
            state?.body()?.close()
        }
        if (offset < 0) {
            val created = execute { backend.postFileId(token, length) } ?: return false
            created.body()?.close()
            val fileId = created.headers().get("File-Id")
            if (!created.isSuccessful || fileId == null) return false
            SessionDbHelper.renameImportedFile(context, session.data.fileId!!, fileId)
            session.data.fileId = fileId
            session.data.status = DocFileStatus.UPLOADING
            couchbase.saveDoc(session, false, null)
            offset = 0
        }
        if (offset < length) {
            val body = ProgressRequestBody(session.getFile(context), offset, FileSyncServiceImplUploadActualFileRequestBodyClosure())
            val sent = execute {
                if (offset == 0L) backend.uploadFile(token, session.data.fileId!!, body)
                else backend.uploadFile(token, session.data.fileId!!, "bytes $offset-${length - 1}/$length", body)
            } ?: return false
            sent.body()?.close()
            if (!sent.isSuccessful) return false
        }
        val valid = execute { backend.validateFile(token, session.data.fileId!!) } ?: return false
        valid.body()?.close()
        session.data.status = if (valid.isSuccessful) DocFileStatus.UPLOADED else DocFileStatus.INVALID
        session.data.fileSize = length
        couchbase.saveDoc(session, false, null)
        return valid.isSuccessful
    }

    private fun <T> execute(call: () -> retrofit2.Call<T>): Response<T>? = try {
        call().execute()
    } catch (e: IOException) {
        XLog.w("backend call failed", e)
        null
    }
}
