/*
 * Runs on an IntentService worker thread to reconcile history data between the SQLite database and
 * Couchbase. Each handled intent first resets the upload statuses of Couchbase sessions and note
 * photos. Then migrateData compares Couchbase notes, POIs and sessions with converted SQLite rows
 * and passes matches or leftovers to the Couchbase delete calls. Helpers turn SQLite notes, photo
 * backups and locations into DocNote, DocFile and DocPoi objects. A companion flag reports whether
 * work is in progress, and the end is signalled by a settings flag, a broadcast and an EventBus
 * event.
 */
package eu.eldenia.data.couchbase.migration

import android.app.IntentService
import android.app.Notification
import android.app.Notification.VISIBILITY_PRIVATE
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.O
import android.os.Environment
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat

import com.crashlytics.android.Crashlytics

import eu.eldenia.common.utils.adapter.FileUtils
import eu.eldenia.common.utils.adapter.LocationUtils
import eu.eldenia.common.utils.adapter.ThreadUtils
import eu.eldenia.data.couchbase.DeeperCouchbase
import eu.eldenia.data.couchbase.DeeperCouchbaseSingleton
import eu.eldenia.data.couchbase.document.DocFactory
import eu.eldenia.data.couchbase.document.DocFile
import eu.eldenia.data.couchbase.document.DocFileStatus
import eu.eldenia.data.couchbase.document.DocNote
import eu.eldenia.data.couchbase.document.DocPoi
import eu.eldenia.data.couchbase.document.DocSession
import eu.eldenia.data.events.MigrationScriptFinishedEvent
import eu.eldenia.data.preferencies.SettingsUtils
import eu.eldenia.data.sql.DeeperDatabase
import eu.eldenia.data.sql.LocationData
import eu.eldenia.data.sql.NoteEntry
import eu.eldenia.data.sql.PhotoData

import java.io.File

import org.greenrobot.eventbus.EventBus

/**
 * Copy history data from SQLite database to Couchbase.
 *
 */
class DataFixService : IntentService(serviceName) {
    companion object {
        /**
         * Set to true for the span of onHandleIntent and cleared afterwards; isRunning lets
         * callers check whether a pass is under way.
         */
        private var running = false
        fun isRunning() = running
        fun getServiceName() = serviceName
        fun createIntent(context: Context): Intent {
            return Intent(context, DataFixService::class.java)
        }

        private const val serviceName = "DataFixService"
    }

    override fun onCreate() {
        super.onCreate()
        // The channel and foreground call are made only on API 26 and above, which the RequiresApi
        // annotation on createForegroundNotification demands.
        if (SDK_INT >= O) {
            createForegroundNotification()
        }
    }

    @RequiresApi(O)
    private fun createForegroundNotification() {
        val channelId = "eu.eldenia.data.couchbase.migration.DataFix"
        val chan = NotificationChannel(channelId, "DataFix Service", NotificationManager.IMPORTANCE_NONE)
        chan.lockscreenVisibility = VISIBILITY_PRIVATE
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(chan)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        val notification: Notification = notificationBuilder.setOngoing(true)
                .setPriority(2)
                .setCategory("service")
                .build()
        // The id is the low 28 bits of the current time in milliseconds, so it fits a non-negative
        // Int; for example 0x18F2A3B4C5D masks to 0xA3B4C5D.
        startForeground((System.currentTimeMillis() and 0xfffffff).toInt(), notification)
    }

    /**
     * Statuses are reset before migrateData reads the same documents, and the event is posted only
     * after running is cleared.
     */
    override fun onHandleIntent(intent: Intent?) {
        running = true
        resetFileStatuses()
        migrateData()
        running = false
        EventBus.getDefault().post(MigrationScriptFinishedEvent(false))
    }

    /**
     * A session with id SIMULATION gets status LOCAL and any other LOCAL session gets PENDING,
     * each followed by deleteDoc. Every LOCAL photo in a note becomes PENDING, and deleteDoc runs
     * on that note once per such photo, so a note with three LOCAL photos is passed three times.
     * Exceptions are printed and swallowed so migrateData still runs.
     */
    private fun resetFileStatuses() {
        try {
            val deeperCouchbase = DeeperCouchbaseSingleton.getOrCreate(applicationContext)
            val sessions = deeperCouchbase.allSessions

            for (docSession in sessions) {
                if ("SIMULATION" == docSession.id) {
                    docSession.data.status = DocFileStatus.LOCAL
                    deeperCouchbase.deleteDoc(docSession)
                } else if (docSession.data.status == DocFileStatus.LOCAL) {
                    docSession.data.status = DocFileStatus.PENDING
                    deeperCouchbase.deleteDoc(docSession)
                }
            }

            val notes = deeperCouchbase.allNotes

            for (i in notes.indices){
                val DocFileList = notes[i].photos
                if (DocFileList != null) {
                    for (j in DocFileList.indices){
                        if (DocFileList[j].status == DocFileStatus.LOCAL) {
                            notes[i].photos!![j].status = DocFileStatus.PENDING
                            deeperCouchbase.deleteDoc(notes[i])
                        }
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun migrateData() {
        ThreadUtils.prepareLooper()
        val couchbase = DeeperCouchbaseSingleton.getOrCreate(applicationContext)
        val db = DeeperDatabase.getInstance(applicationContext)
        val docNotes = convertNotes(db.noteEntries)
        val dbModelNotes = couchbase.allNotes as ArrayList<DocNote>
        // docNote is unused. The first sweep of the iterator already removes every Couchbase note
        // with no photos or with any photo not UPLOADED, and later sweeps find nothing new. So the
        // outer loop only decides whether the sweep happens, and it does not when SQLite holds no
        // notes.
        for (docNote in docNotes) {
            val iterator = dbModelNotes.iterator()
            while (iterator.hasNext()) {
                val dbNote = iterator.next()
                if (!dbNote.photos.isNullOrEmpty()) {
                    if (dbNote.photos!!.any { it.status != DocFileStatus.UPLOADED }) {
                        // not all photos uploaded - will be removed
                        deletePhotoFiles(dbNote.photos)
                        removeNote(couchbase, dbNote.id, iterator)
                    }
                } else {
                    // no photos - will be removed
                    removeNote(couchbase, dbNote.id, iterator)
                }
            }
        }

        val dbModelPois = couchbase.allPois as ArrayList<DocPoi>
        for (poiType in 0..7) {
            val sqlLiteLocationData = db.getLocationsByType(poiType)
            val docPois = convertPois(sqlLiteLocationData) as ArrayList<DocPoi>
            for (docPoi in docPois) {
                val iterator = dbModelPois.iterator()
                while (iterator.hasNext()) {
                    val dbPoi = iterator.next()
                    // Coordinates must be exactly equal doubles and the types equal. A matched POI
                    // is removed from the list, so it cannot match a later location or type; a POI
                    // with a null id stays in the list.
                    if (dbPoi.location != null &&
                            docPoi.location != null &&
                            dbPoi.location!!.latitude == docPoi.location!!.latitude &&
                            dbPoi.location!!.longitude == docPoi.location!!.longitude &&
                            dbPoi.type == docPoi.type) {
                        val id = dbPoi.id
                        if (id != null) {
                            couchbase.deleteNote(id)
                            iterator.remove()
                        }
                    }
                }
            }
        }

        // Couchbase notes are reread after the sweep above. An SQLite note goes to deleteDoc only
        // when no remaining Couchbase note shares its created value.
        val dbModelNotesNew = couchbase.allNotes
        for (docNote in docNotes) {
            if (dbModelNotesNew.none { it.created == docNote.created }) {
                couchbase.deleteDoc(docNote)
            }
        }

        val dbModelPoisNew = couchbase.allPois as ArrayList<DocPoi>
        // The same rule applies to POIs, with each type's SQLite rows queried and converted again.
        for (poiType in 0..7) {
            val sqlLiteLocationData = db.getLocationsByType(poiType)
            val docPois = convertPois(sqlLiteLocationData)
            for (docPoi in docPois) {
                if (dbModelPoisNew.none { it.created == docPoi.created }) {
                    couchbase.deleteDoc(docPoi)
                }
            }
        }

        val dbModelSessions = couchbase.allSessions
        val filesPath = FileUtils.getFilesDirPath(this.applicationContext)
        val deleteSessions: MutableList<DocSession> = mutableListOf()
        // Each pair is compared once, with i before j. Session i is collected when its id is
        // non-null and differs from j's, the durations match, and i's data file is missing from
        // the files directory; j's file is never checked. For example, if A, B and C share a
        // duration and A's file is gone, A is collected twice, so deleteNote can run twice for one
        // id.
        for (i in dbModelSessions.indices) {
            for (j in i + 1 until dbModelSessions.size) {
                if (dbModelSessions[i].id != null &&
                        dbModelSessions[i].id != dbModelSessions[j].id &&
                        dbModelSessions[i].duration == dbModelSessions[j].duration &&
                        !File(filesPath + File.separator +
                                dbModelSessions[i].data.fileId).exists()) {
                    deleteSessions.add(dbModelSessions[i])
                }
            }
        }
        deleteSessions.forEach { docSession ->
            val id = docSession.id
            if (id != null) {
                couchbase.deleteNote(id)
            }
        }

        SettingsUtils.instance.setDataFixDone(this, true)

        // Receivers registered for the service-name action with the default category learn that
        // migration has ended.
        val intent = Intent()
        intent.action = serviceName
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        sendBroadcast(intent)
    }

    /**
     * A null id leaves the note in both Couchbase and the working list, so later sweeps see it
     * again.
     */
    private fun removeNote(couchBase: DeeperCouchbase, id: String?, iterator: MutableIterator<DocNote>) {
        id?.let {
            couchBase.deleteNote(it)
            iterator.remove()
        }
    }

    private fun deletePhotoFiles(photos: List<DocFile>?) {
        photos?.forEach {
            // Each photo is tried on its own: a failure is logged to Crashlytics and the remaining
            // files are still deleted.
            try {
                FileUtils.deleteFile(FileUtils.getDirPath(applicationContext, it.fileId))
            } catch (e: Exception) {
                e.message
                Crashlytics.logException(e)
            }
        }
    }

    /**
     * Entries without noteData are dropped. The note text joins title and body with one space, the
     * date becomes epoch milliseconds, and the location stays null when the entry has none.
     */
    private fun convertNotes(sqlLiteNotes: List<NoteEntry>): List<DocNote> {
        val docNotes = mutableListOf<DocNote>()
        for (sqlLiteNote in sqlLiteNotes) {
            val location = sqlLiteNote.location?.toLocation()
            val noteData = sqlLiteNote.noteData
            if (noteData != null) {
                val docNote = DocFactory.createNote(noteData.title + " " + noteData.body,
                        noteData.date.timeInMillis,
                        collectBackupPhotos(sqlLiteNote.photos),
                        location)
                docNotes.add(docNote)
            }
        }
        return docNotes
    }

    /**
     * Returns null when the external pictures directory is unavailable or no copy was made. For
     * each photo, with fileId X taken from its URL's file name, X.back is copied to X.backtest.
     * Only if that copy exists is a PENDING DocFile named after the copy added.
     */
    private fun collectBackupPhotos(photos: List<PhotoData>): Set<DocFile>? {
        val backUpFiles = hashSetOf<DocFile>()
        val backUpPath = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path
        backUpPath?.let {
            photos.forEach {
                val text = FileUtils.getFileName(it.fileUrl)
                val docFile = DocFile(text, DocFileStatus.PENDING)
                val backUpFile = File(backUpPath + File.separator + docFile.fileId + ".back")
                if (backUpFile.exists()) {
                    val testFile = File(backUpPath + File.separator + docFile.fileId + ".backtest")
                    FileUtils.copyFile(backUpFile, testFile)
                    if (testFile.exists()) {
                        val testText = FileUtils.getFileName(testFile.path)
                        val docTestFile = DocFile(testText, DocFileStatus.PENDING)
                        backUpFiles.add(docTestFile)
                    }
                }
            }
        }
        return when {
            backUpFiles.isNotEmpty() -> backUpFiles
            else -> null
        }
    }

    /**
     * The tag comes from the location's precision via PoiTypeUtils. Updated is stamped with the
     * current time, so the two conversions in migrateData give the same row different updated
     * values.
     */
    private fun convertPois(sqliteLocations: ArrayList<LocationData>): List<DocPoi> {
        val docPois = mutableListOf<DocPoi>()
        for (locationData in sqliteLocations) {
            val docPoi = DocPoi.Builder()
                    .withAddress(locationData.address)
                    .withTag(PoiTypeUtils.getTypeName(locationData.precision))
                    .withText(locationData.title)
                    .withUpdated(System.currentTimeMillis())
                    .withLocation(LocationUtils.createLocation(locationData.latitude, locationData.longitude))
                    .build()
            docPois.add(docPoi)
        }
        return docPois
    }
}
