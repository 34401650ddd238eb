/*
 * Wraps a Couchbase Lite database named "app" behind the DeeperCouchbase interface. It opens the
 * manager and database, registers five views keyed by creation timestamp or tag, and answers note,
 * point-of-interest and session lookups by running those views and wrapping each row in DocNote,
 * DocPoi or DocSession. Writes go through saveDoc, which updates a document found by id or creates
 * a new one and writes the new id and revision back into the passed object. The instance listens
 * to database changes and forwards each batch to a FileSyncService once one has been set. close
 * removes the listener, deletes four of the views and the database, and closes the manager.
 */
package eu.eldenia.data.couchbase

import android.content.Context
import android.database.sqlite.SQLiteException
import android.os.AsyncTask
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.Manager
import com.couchbase.lite.Query
import com.couchbase.lite.QueryRow
import com.couchbase.lite.SavedRevision
import com.couchbase.lite.View
import com.couchbase.lite.android.AndroidContext
import com.couchbase.lite.replicator.Replication
import com.crashlytics.android.Crashlytics
import com.elvishew.xlog.XLog
import eu.eldenia.common.CommonConfig
import eu.eldenia.common.utils.adapter.FileUtils
import eu.eldenia.common.utils.adapter.ThreadUtils
import eu.eldenia.common.utils.getFilesDir
import eu.eldenia.data.couchbase.document.DocFactory
import eu.eldenia.data.couchbase.document.DocFileStatus
import eu.eldenia.data.couchbase.document.DocGeneral
import eu.eldenia.data.couchbase.document.DocNote
import eu.eldenia.data.couchbase.document.DocPoi
import eu.eldenia.data.couchbase.document.DocSession
import eu.eldenia.data.couchbase.listeners.OnDocUpdateListener
import eu.eldenia.data.couchbase.listeners.OnMonthNotesLoadFinishedListener
import eu.eldenia.data.couchbase.listeners.OnPoisLoadFinishedListener
import eu.eldenia.data.network.synchronization.FileSyncService
import eu.eldenia.data.sql.session.SessionDbHelper
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The constructor calls init right away. The lateinit views are assigned only when getDatabase
 * returns a database, so every view query depends on init having opened it.
 */
class DeeperCouchbaseImpl(context: Context) : Database.ChangeListener, DeeperCouchbase {

    /**
     * Built at the end of init from the note and session views. It stays null if init fails before
     * that point.
     */
    private var analytics: CouchbaseAnalytics? = null
    /**
     * Held in memory only and never persisted here. getSessionsSince skips the session with this
     * id.
     */
    private var currentSession: DocSession? = null
    private var context: Context? = null
    /**
     * Null until init opens it and again after close. Most methods go through ?. or an isOpen
     * check and then return an empty list or null.
     */
    private var database: Database? = null
    /**
     * Receives every change batch in changed. Changes made before it is set are not forwarded to
     * anyone.
     */
    private var fileSyncService: FileSyncService? = null

    // indexing views
    private lateinit var sessionsView: View
    private lateinit var notesView: View
    /**
     * Public view of session documents, filtered against local files when each document is
     * indexed. See setSessionsWithoutRemoteDocsIndex.
     */
    lateinit var sessionsViewWithoutRemoteDocs: View

    private var manager: Manager? = null
    /**
     * Emits the same rows as the note view, keyed by parsed creation time. getNotesByMonth and
     * getNoteDaysOfMonth use it for time-range queries.
     */
    private var createdView: View? = null
    /**
     * Keyed by the document's tag, so a single-key range selects one POI type.
     */
    private var poiView: View? = null

    init {
        this.init(context)
    }

    override fun getAnalytics() = analytics

    override fun getCurrentSession() = currentSession

    override fun setCurrentSession(session: DocSession?) {
        currentSession = session
    }

    override fun deleteSessionById(sessionId: String) = deleteNote(sessionId)

    override fun getSessionsView() = sessionsView

    override fun getNotesView() = notesView

    /**
     * Emits note documents that have a "created" field, keyed by its parsed timestamp, with the
     * whole property map as the value. The version string "1" tells Couchbase Lite when to rebuild
     * the index. Changing the map without changing it keeps the old rows.
     */
    private fun setCreatedIndexMap() {
        createdView?.setMap({ document, emitter ->
            val created = document["created"]
            if (created != null && "note" == document["type"].toString()) {
                emitter.emit(DocGeneral.parseTimestamp(created), document)
            }
        }, "1")
    }

    private fun setTypeIndex() {
        notesView.setMap({ document, emitter ->
            val type = document["type"].toString()
            if ("note" == type) {
                val created = document["created"]
                if (created != null) {
                    emitter.emit(DocGeneral.parseTimestamp(created), document)
                }
            }
        }, "1")

    }

    /**
     * Indexes only POI documents that have a tag. Documents without a tag never appear in
     * getPoisByType or getAllPois.
     */
    private fun setPoiIndex() {
        poiView?.setMap({ document, emitter ->
            val type = document["type"].toString()
            if ("poi" == type) {
                document["tag"]?.let { emitter.emit(it, document) }
            }
        }, "1")
    }


    private fun setSessionsIndex() {
        sessionsView.setMap({ document, emitter ->
            if ("session" == document["type"].toString()) {
                document["created"]?.let { emitter.emit(DocGeneral.parseTimestamp(it), document) }
            }
        }, "1")
    }

    /**
     * The map reads the file system while indexing, so its output reflects each file's existence
     * at the moment a revision was indexed. Example: a PENDING session whose file is absent is
     * left out. A session with any other status is emitted whether or not its file exists.
     */
    private fun setSessionsWithoutRemoteDocsIndex() {
        sessionsViewWithoutRemoteDocs.setMap({ document, emitter ->
            if ("session" == document["type"].toString()) {
                val data = document["data"] as Map<*, *>
                val fileId = data["fileId"].toString()
                val status = DocFileStatus.fromValue(data["status"].toString())

                val fileExists = FileUtils.getFile(context, fileId).exists()
                // Leave out pending or local sessions whose file is missing
                if ((status != DocFileStatus.PENDING && status != DocFileStatus.LOCAL)
                        || fileExists) {
                    document["created"]
                            ?.let {
                                emitter.emit(DocGeneral.parseTimestamp(it), document)
                            }
                }
            }
        }, "1")
    }

    override fun deleteDoc(general: DocGeneral?) {
        this.saveDoc(general, true)
    }

    /**
     * A null document returns at once, and the listener is never called. Otherwise the save and
     * the listener callback both run on an AsyncTask background thread.
     */
    override fun saveAsync(general: DocGeneral?, listener: OnDocUpdateListener?) {
        if (general == null) return

        AsyncTask.execute {
            saveDoc(general, true, listener)
        }
    }

    /**
     * With dirty false, this object is detached as change listener for the duration of the write
     * and reattached afterwards. In that case changed does not run for this write while detached.
     */
    override fun saveDoc(general: DocGeneral?, dirty: Boolean, listener: OnDocUpdateListener?) {
        ThreadUtils.prepareLooper()

        if (!dirty) database?.removeChangeListener(this)

        var document: Document? = null
        // An id that has no document writes nothing. The listener is still called below.
        if (general?.id != null) {
            document = database?.getDocument(general.id)
            if (document != null)
                updateDocument(document, general)
        } else {
            createDocument(general)
        }

        if (!dirty) database?.addChangeListener(this)

        // Called on the calling thread with the same object. For a new document, the object now
        // carries the generated id and revision.
        listener?.onComplete(general)
    }

    /**
     * A negative timestamp returns every indexed note. Otherwise the range runs from local
     * midnight of that day to 23h59m later. Milliseconds of the input are not cleared, e.g. an
     * input ending in .250 s gives a start key of 00:00:00.250.
     */
    override fun getNotesByMonth(timestamp: Long): List<DocNote> {
        ThreadUtils.prepareLooper()
        if (timestamp < 0) {
            val query = createdView!!.createQuery()
            return queryNotes(query)
        }

        val start = getStartOfDay(timestamp)
        val startKey = start.timeInMillis
        val endKey = startKey + TimeUnit.HOURS.toMillis(24L) - TimeUnit.MINUTES.toMillis(1L)

        val query = createdView!!.createQuery()
        query.startKey = startKey
        query.endKey = endKey
        return queryNotes(query)
    }

    /**
     * Rows come back in ascending key order, i.e. by creation time. A NullPointerException or
     * CouchbaseLiteException ends the loop and returns whatever was collected so far.
     */
    private fun queryNotes(query: Query): List<DocNote> {
        val list = ArrayList<DocNote>()
        try {
            val result = query.run()
            while (result.hasNext()) {
                val row = result.next()
                val doc = row.document
                val note = DocNote(doc)
                list.add(note)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * A null query yields an empty list. The view orders rows by tag, so the list is re-sorted by
     * creation time before returning.
     */
    private fun getDocsPoiFromQuery(query: Query?): List<DocPoi> {
        val list = ArrayList<DocPoi>()
        try {
            val result = query?.run()
            while (result?.hasNext() == true) {
                val row = result.next()
                val doc = row.document
                val note = DocPoi(doc)
                list.add(note)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
        list.sortWith(compareBy { it.created })
        return list
    }

    override fun getNote(id: String): DocNote {
        ThreadUtils.prepareLooper()
        val document = getDocument(id)
        return DocNote(document)
    }

    override fun getDocument(id: String): Document? {
        ThreadUtils.prepareLooper()
        return database?.getDocument(id)
    }

    /**
     * Runs on a background thread and delivers the day list on the main thread. With a null
     * listener the query still runs and the result is discarded.
     */
    override fun loadMonthNotes(timestamp: Long, listener: OnMonthNotesLoadFinishedListener?) {
        AsyncTask.execute {
            val days = getNoteDaysOfMonth(timestamp)
            listener?.let {
                ThreadUtils.runOnMainThread(Runnable { listener.onMonthNotesLoadFinished(days) })
            }
        }
    }

    /**
     * The range starts at the given day, not at the first of its month, and spans as many days as
     * that month has. Example: 1 June gives 30 days, from 1 June 00:00 to 30 June 23:59. Passing
     * 15 June reaches into July. One day number is added per note, so days repeat.
     */
    fun getNoteDaysOfMonth(timestamp: Long): ArrayList<Int> {
        ThreadUtils.prepareLooper()
        val start = getStartOfDay(timestamp)
        val startKey = start.timeInMillis
        val daysOfMonth = start.getActualMaximum(Calendar.DAY_OF_MONTH)
        val endKey = startKey + TimeUnit.DAYS.toMillis(daysOfMonth.toLong()) - TimeUnit.MINUTES.toMillis(1L)
        val list = ArrayList<Int>()
        // Timestamps at or before the epoch give non-positive keys and an empty result.
        if (startKey <= 0 || endKey <= 0) {
            return list
        }

        val query = createdView!!.createQuery()
        query.startKey = startKey
        query.endKey = endKey

        try {
            val result = query.run()
            while (result.hasNext()) {
                val row = result.next()
                if (row != null) {
                    val document = row.document
                    // The same Calendar is reused to convert each note's creation time into its
                    // day of month in the device time zone.
                    start.timeInMillis = DocGeneral.parseTimestamp(document.getProperty("created"))
                    val day = start.get(Calendar.DAY_OF_MONTH)
                    list.add(day)
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        return list
    }

    /**
     * Equal start and end keys select exactly the POIs whose tag equals type.
     */
    override fun getPoisByType(type: String): List<DocPoi> {
        ThreadUtils.prepareLooper()
        val query = poiView?.createQuery()
        query?.startKey = type
        query?.endKey = type
        return getDocsPoiFromQuery(query)
    }

    /**
     * mainThread chooses whether the callback is posted to the main thread or called on the
     * background thread that ran the query.
     */
    override fun loadPois(type: String, mainThread: Boolean, listener: OnPoisLoadFinishedListener?) {
        AsyncTask.execute {
            val days = getPoisByType(type)
            listener?.let {
                if (mainThread) {
                    ThreadUtils.runOnMainThread(Runnable { listener.onPoiLoadFinished(days) })
                } else {
                    listener.onPoiLoadFinished(days)
                }

            }
        }
    }

    /**
     * A missing or closed database returns an empty list. Any exception during the query is logged
     * and also yields an empty list, never a partial one.
     */
    override fun getSessionsByType(type: Int): List<DocSession> {
        ThreadUtils.prepareLooper()
        val db = database ?: return emptyList()

        if (!db.isOpen()) {
            return emptyList()
        }
        return try {
            val list = ArrayList<DocSession>()
            val query = sessionsView.createQuery()
            val result = query.run()

            for (row in result) {
                val session = getSessionOfRow(row, type, getFilesDir(context!!))
                if (session != null)
                    list.add(session)
            }
            list
        } catch (e: Exception) {
            XLog.e(e)
            emptyList()
        }
    }

    /**
     * Keeps a row only if it is not the "SIMULATION" document, its type matches and its data file
     * exists under the files directory. A null fileId throws inside the try and the row is
     * skipped.
     */
    private fun getSessionOfRow(row: QueryRow, type: Int, file: File): DocSession? {
        try {
            val session = DocSession(row.document)
            if ("SIMULATION" != session.id &&
                    session.sessionType == type &&
                    file.resolve(session.data.fileId!!).exists()) {
                return session
            }
        } catch (e: Exception) {
            XLog.e(e)
        }
        return null
    }

    /**
     * Deletes on a background thread, and no completion callback is given.
     */
    override fun deleteDocById(docId: String) {
        AsyncTask.execute {
            deleteNote(docId)
        }
    }

    /**
     * Document.delete writes a deletion revision (a tombstone) rather than erasing the document.
     * Unknown ids do nothing. Errors are printed and not rethrown.
     */
    override fun deleteNote(docId: String) {
        try {
            val doc = database?.getDocument(docId)
            if (doc != null) {
                doc.delete()
                XLog.tag(logTag).i("Deleted document: %s", docId)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

    }

    /**
     * Returns null when the database is closed or the document is deleted. DocFactory chooses the
     * concrete DocGeneral type from the document's contents.
     */
    override fun getGeneralDoc(id: String): DocGeneral? {
        ThreadUtils.prepareLooper()
        if (database?.isOpen == true) {
            try {
                val document = database?.getDocument(id)
                return if (document == null || document.isDeleted) null else DocFactory.fromDocument(document)
            } catch (e: NullPointerException) {
                e.printStackTrace()
                Crashlytics.logException(e)
            }
        }
        return null
    }

    /**
     * A document that does not exist counts as not deleted.
     */
    fun isDeleted(id: String): Boolean {
        ThreadUtils.prepareLooper()
        val document = database?.getDocument(id)
        return document != null && document.isDeleted
    }

    /**
     * The generated id and current revision are copied back into general. This is how saveDoc's
     * listener sees the new identity.
     */
    private fun createDocument(general: DocGeneral?): Document? {
        val document = database?.createDocument()

        try {
            document?.putProperties(general?.toMap())
            general?.id = document?.id
            general?.rev = document?.currentRevisionId
            XLog.tag(logTag).i("New document crated with ID :: %s", document?.id)
        } catch (e: NullPointerException) {
            e.printStackTrace()
            Crashlytics.logException(e)
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
            Crashlytics.logException(e)
        }

        return document
    }

    /**
     * Document.update re-runs the closure when the save hits a conflicting revision. Errors are
     * logged to Crashlytics and not rethrown.
     */
    fun updateDocument(document: Document, docGeneral: DocGeneral) {
        try {
            document.update(DeeperCouchbaseImplUpdateDocumentClosure(docGeneral))
        } catch (e: NullPointerException) {
            e.printStackTrace()
            Crashlytics.logException(e)
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
            Crashlytics.logException(e)
        }
    }

    /**
     * Push replication to url. Returns null when the database is missing or closed, as does
     * createPullReplication.
     */
    override fun createReplication(url: URL): Replication? {
        if (database?.isOpen == true) {
            return database?.createPushReplication(url)
        }
        return null
    }

    override fun createPullReplication(url: URL): Replication? {
        if (database?.isOpen == true) {
            return database?.createPullReplication(url)
        }
        return null
    }

    /**
     * Uses the device's default time zone and clears hours, minutes and seconds but not
     * milliseconds.
     */
    private fun getStartOfDay(timestamp: Long): Calendar {
        val start = Calendar.getInstance()
        start.timeInMillis = timestamp
        start.set(Calendar.HOUR_OF_DAY, 0)
        start.set(Calendar.MINUTE, 0)
        start.set(Calendar.SECOND, 0)
        return start
    }

    /**
     * The change listener is removed first, so the deletions below are not forwarded to the sync
     * service. Afterwards database is null, and the guarded methods return empty results.
     */
    override fun close() {
        try {
            database?.removeChangeListener(this)
            createdView?.delete()
            notesView.delete()
            poiView?.delete()
            sessionsView.delete()
            database?.delete()
            database?.manager?.close()
            database = null
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
    }

    /**
     * Order matters: the views must exist before their maps are set, and the maps must be set
     * before analytics receives the note and session views. IOException and CouchbaseLiteException
     * are only logged, which leaves database null.
     */
    override fun init(context: Context) {
        this.context = context
        try {
            // Setup couchbase manager
            manager = Manager(AndroidContext(context), Manager.DEFAULT_OPTIONS)

            // Create database instance within manager
            database = manager?.getDatabase("app")
            database?.let {
                it.addChangeListener(this)

                // Creating views
                createdView = it.getView("created")
                notesView = it.getView("note")
                poiView = it.getView("poi")
                sessionsView = it.getView("session")
                sessionsViewWithoutRemoteDocs = it.getView("sessionsForHistory")
            }
            setCreatedIndexMap()
            setTypeIndex()
            setPoiIndex()
            setSessionsIndex()
            setSessionsWithoutRemoteDocsIndex()

            // Whether the demo session is missing is computed once here and passed in, not
            // re-checked later.
            analytics = CouchbaseAnalyticsImpl(notesView, sessionsView, isDemoSessionMissing(), CouchbasePreferences(context))

        } catch (e: IOException) {
            e.printStackTrace()
            Crashlytics.logException(e)
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
            Crashlytics.logException(e)
        }

    }

    /**
     * getExistingDocument returns null for an absent id without creating the document. With no
     * database the demo session counts as missing.
     */
    private fun isDemoSessionMissing(): Boolean {
        val db = database ?: return true
        val simulationDoc = db.getExistingDocument("SIMULATION")

        return simulationDoc == null
                || simulationDoc.isDeleted
    }

    override fun setFileSyncService(syncService: FileSyncService) {
        this.fileSyncService = syncService
    }

    /**
     * conflictingRevisions includes the current winning revision, so a real conflict means more
     * than one entry. The closure then runs inside a single transaction. If reading the revisions
     * fails, nothing is resolved.
     */
    override fun resolveConflict(docId: String) {
        ThreadUtils.prepareLooper()
        val db = database ?: return

        var doc = db.getDocument(docId) ?: return

        // Getting conflict revisions
        var conflicts: List<SavedRevision>? = null
        try {
            conflicts = doc.conflictingRevisions
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        // Resolve conflicts
        if (conflicts != null && conflicts.size > 1) {
            database?.runInTransaction(DeeperCouchbaseImplResolveConflictClosure(doc, conflicts))
        }
    }

    /**
     * Matches on the session's data fileId, not the document id, scanning every session in
     * creation order. The first match is returned.
     */
    override fun getSession(id: String): DocSession? {
        ThreadUtils.prepareLooper()
        val query = sessionsView.createQuery()
        try {
            val result = query.run()
            while (result.hasNext()) {
                val row = result.next()
                if (row != null) {
                    val session = DocSession(row.document)
                    if (session.data.fileId == id) {
                        return DocSession(row.document)
                    }
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * Collects sessions that are not deleted, not the current one, not "SIMULATION", PENDING, have
     * their data file on disk and are non-empty according to SessionDbHelper.
     */
    override fun getSessionsSince(timestamp: Long): ArrayList<DocSession> {
        ThreadUtils.prepareLooper()
        val list = ArrayList<DocSession>()
        val query = sessionsView.createQuery()
        try {
            val filesDirPath = FileUtils.getFilesDirPath(context)
            val result = query.run()

            while (result.hasNext()) {
                val row = result.next()
                if (!row.document.isDeleted) {
                    val session = DocSession(row.document)
                    val currentSession = this.currentSession
                    if (currentSession != null && currentSession.id == session.id) {
                        continue
                    }
                    if ("SIMULATION" == session.id) {
                        continue
                    }

                    val filePath = filesDirPath + File.separator + session.data.fileId
                    val file = File(filePath)
                    val ready = session.data.status == DocFileStatus.PENDING
                    if (file.exists() && ready) {
                        if (!SessionDbHelper.isSessionEmpty(context!!, session)) {
                            // The difference is absolute, so sessions more than a day on either
                            // side of timestamp qualify. Example: created two days before gives 48
                            // h > 24 h and is included. Created twelve hours before is excluded.
                            if (Math.abs(timestamp - session.created) > TimeUnit.DAYS.toMillis(1L)) {
                                list.add(session)
                            }
                        }
                    }
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Forwards the whole batch. Nothing is filtered by document type here.
     */
    override fun changed(event: Database.ChangeEvent) {
        // Pass the changes on to the sync service
        val changes = event.changes

        fileSyncService?.onDocumentsChanged(changes)
    }

    /**
     * Returns 0 when no context has been set.
     */
    override fun getLastSyncTime(): Long {
        ThreadUtils.prepareLooper()
        return context?.let { CouchbasePreferences(it).getLastUserCredentialSync() } ?: 0L
    }

    /**
     * A row that fails to convert is skipped. When the debug flag is set, the exception is
     * rethrown instead and leaves the method unless it is one of the two caught types.
     */
    override fun getAllNotes(): List<DocNote> {
        ThreadUtils.prepareLooper()
        val query = notesView.createQuery()
        val list = ArrayList<DocNote>()
        try {
            val result = query.run()
            while (result.hasNext()) {
                try {
                    val row = result.next()
                    val doc = DocFactory.fromDocument(row.document) as DocNote
                    list.add(doc)
                } catch (e: Exception) {
                    if (CommonConfig.isDebugFlag) {
                        throw e
                    }
                }

            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        return list
    }

    override fun getAllPois(): List<DocPoi> {
        ThreadUtils.prepareLooper()
        val query = poiView?.createQuery()
        return getDocsPoiFromQuery(query)
    }

    /**
     * Skips tombstoned rows. SQLiteException is also caught here, and any failure returns the
     * sessions read so far.
     */
    override fun getAllSessions(): List<DocSession> {
        ThreadUtils.prepareLooper()
        val list = ArrayList<DocSession>()

        val db = this.database
        if (db?.isOpen == true) {
            val query = sessionsView.createQuery()
            try {
                val result = query.run()

                while (result.hasNext()) {
                    val row = result.next()
                    if (!row.document.isDeleted) {
                        val session = DocSession(row.document)
                        list.add(session)
                    }
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
                Crashlytics.logException(e)
            } catch (e: CouchbaseLiteException) {
                e.printStackTrace()
                Crashlytics.logException(e)
            } catch (e: SQLiteException) {
                e.printStackTrace()
                Crashlytics.logException(e)
            }
        }

        return list

    }

    companion object {
        /**
         * Tag for every XLog line written by this class.
         */
        internal val logTag = "#COUCHBASE"
    }

}
