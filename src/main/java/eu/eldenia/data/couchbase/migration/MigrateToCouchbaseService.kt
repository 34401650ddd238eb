/*
 * Runs a one-shot migration on the IntentService worker thread that turns the sqlite notes and
 * locations into couchbase documents, after backing up the database, the note photos and the
 * sessions. A caller builds the intent with createIntent, createIntentWithIds or start.
 * onHandleIntent shows a foreground notification, calls runMigration and then leaves the
 * foreground state. runMigration converts rows with the to* helpers, and on a fresh run
 * backupDatabase and backupPhotos gate the work; every exit path reports through SettingsUtils and
 * a MigrationScriptFinishedEvent. The companion's migrating flag is shared state that isMigrating
 * exposes while a run is in progress.
 */
package eu.eldenia.data.couchbase.migration

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import android.os.Build
import android.os.Environment
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat

import com.crashlytics.android.Crashlytics
import com.elvishew.xlog.XLog

import eu.eldenia.common.utils.DeviceUtils
import eu.eldenia.common.utils.adapter.FileUtils
import eu.eldenia.common.utils.adapter.ThreadUtils
import eu.eldenia.data.R
import eu.eldenia.data.couchbase.DeeperCouchbaseSingleton
import eu.eldenia.data.couchbase.document.DocFactory
import eu.eldenia.data.couchbase.document.DocFile
import eu.eldenia.data.couchbase.document.DocFileStatus
import eu.eldenia.data.couchbase.document.DocNote
import eu.eldenia.data.couchbase.document.DocPoi
import eu.eldenia.data.events.MigrationScriptFinishedEvent
import eu.eldenia.data.preferencies.SettingsUtils
import eu.eldenia.data.sql.DeeperDatabase
import eu.eldenia.data.sql.LocationData
import eu.eldenia.data.sql.NoteEntry
import eu.eldenia.data.sql.PhotoData
import eu.eldenia.data.sql.session.SessionContentProvider
import eu.eldenia.data.sql.session.SessionDbHelper
import eu.eldenia.data.sql.sessions.SessionsTable
import eu.eldenia.data.utils.getTripId

import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter

import org.greenrobot.eventbus.EventBus

/**
 * Migrates the notes and pois stored in the sqlite database to couchbase.
 * Creates local backup files for the sqlite database and the note photos.
 **/
class MigrateToCouchbaseService :
    IntentService("Migration to couchbase lite intent service") {

    companion object {

        private val tag: String = MigrateToCouchbaseService::class.java.simpleName
        /**
         * Set true when runMigration starts and cleared on each finishing path, including
         * saveStatusAndNotify and the catch block; it lives in the companion so isMigrating can be
         * read without a service instance.
         */
        private var migrating: Boolean = false

        fun getTag(): String {
            return tag
        }

        fun isMigrating(): Boolean {
            return migrating
        }

        /**
         * onHandleIntent reads the createBackup extra back with a false default; without an ids
         * extra the run is treated as a fresh migration, not an update.
         */
        fun createIntent(context: Context, createBackup: Boolean): Intent {
            val intent = Intent(context, MigrateToCouchbaseService::class.java)
            intent.putExtra("createBackup", createBackup)
            return intent
        }

        /**
         * Supplying the ids list switches runMigration into update mode: the sqlite and photo
         * backups are skipped, converted documents are compared with what couchbase already holds,
         * and on an exception the session rows for these ids are deleted.
         */
        fun createIntentWithIds(
            context: Context,
            createBackup: Boolean,
            generatedIds: ArrayList<String>
        ): Intent {
            val intent = Intent(context, MigrateToCouchbaseService::class.java)
            intent.putExtra("createBackup", createBackup)
            intent.putStringArrayListExtra("ids", generatedIds)
            return intent
        }

        fun start(context: Context?) {
            if (context == null) return
            // Uses startForegroundService, so on Android O and newer the service has to call
            // startForeground soon after it starts; onCreate does that before any intent is
            // handled.
            ContextCompat.startForegroundService(context, createIntent(context, true))
        }
    }

    override fun onCreate() {
        super.onCreate()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundNotification()
        }
    }

    /**
     * Puts the service in the foreground right after creation on Android O and newer.
     */
    private fun startForegroundNotification() {
        val channelId = "eeu.deeper.data.couchbase.migration"
        val channelName = "Migration Service"
        val channel =
            NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE)
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        val notification: Notification = notificationBuilder.setOngoing(true)
            .setPriority(2)
            .setCategory("service")
            .build()
        //generate different id every time
        val notificationId = (System.currentTimeMillis() and 0xfffffff).toInt()

        startForeground(notificationId, notification)
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return

        // Posts a second foreground notification with a message and a fresh id, replacing the
        // blank one from onCreate.
        showForegroundNotification(getString(R.string.keep_open_while_migrating))
        runMigration(
            intent.getBooleanExtra("createBackup", false),
            intent.getStringArrayListExtra("ids")
        )
        // Passing true removes the notification once runMigration returns, whether it succeeded,
        // stopped early or caught an exception.
        stopForeground(true)
    }

    private fun runMigration(createBackup: Boolean, listOfGeneratedIds: ArrayList<String>?) {
        migrating = true
        try {
            XLog.d("Migration started")

            // The looper is prepared on this worker thread before any couchbase or database
            // access.
            ThreadUtils.prepareLooper()

            var couchbase = DeeperCouchbaseSingleton.getOrCreate(applicationContext)
            val deeperDatabase = DeeperDatabase.getInstance(applicationContext)

            // Update mode is chosen only by the presence of the ids extra; an empty list still
            // counts as updating.
            val updating = listOfGeneratedIds != null

            if (!updating) {
                val sqliteDbBackedUp = backupDatabase(deeperDatabase)
                // backupDatabase has already stored the error and posted the event, so this
                // returns without reporting again.
                if (!sqliteDbBackedUp) return
            }

            val notes = toDocNotes(deeperDatabase.notes)

            if (!updating) {
                // Notes are converted first because the photo backup finds files through their
                // DocFile ids; a false result has already been reported inside backupPhotos.
                val photosBackUp = backupPhotos(notes, false)
                if (!photosBackUp) return
            }

            // Only -1 is treated as failure; any other value goes on, and whether it equals 1 is
            // later passed to listeners in the finished event.
            val sessionBackupStatus = SessionsTable.instance.upgradeTrips(
                ".back",
                applicationContext,
                createBackup,
                listOfGeneratedIds,
                104857600
            )
            if (sessionBackupStatus == -1) {
                // The second argument is updating, so in update mode the migration is still
                // recorded as done alongside this error text.
                saveStatusAndNotify("Session backup creation failed", updating)
                return
            }

            if (updating) {
                // A note is kept only when some stored note has the same created timestamp; each
                // converted note without such a match is passed to deleteDoc, at a cost of notes
                // times saved comparisons.
                val alreadySaved = couchbase.allNotes

                for (note in notes) {
                    var shouldDeleteDoc = true
                    for (saved in alreadySaved) {
                        if (note.created == saved.created) {
                            shouldDeleteDoc = false
                            break
                        }
                    }

                    if (shouldDeleteDoc) couchbase.deleteDoc(note)
                }

                val alreadySavedPois = couchbase.allPois

                // Queries each location type from 0 to 7 separately; PoiTypeUtils.getTypeName maps
                // the same indices to names.
                for (i in 0..7) {
                    val pois = toDocPois(deeperDatabase.getLocationsByType(i))

                    for (poi in pois) {
                        var shouldDeleteDoc = true
                        for (savedPoi in alreadySavedPois) {
                            // Coordinates are compared with exact double equality, so a poi whose
                            // stored coordinates differ in any digit, or that lacks a location,
                            // counts as unmatched.
                            val savedLocation = savedPoi.location
                            val location = poi.location

                            // same coordinates and type count as the same poi
                            if (savedLocation != null && location != null && savedLocation.latitude == location.latitude && savedLocation.longitude == location.longitude && savedPoi.type == poi.type) {
                                shouldDeleteDoc = false
                                break
                            }
                        }

                        if (shouldDeleteDoc) couchbase.deleteDoc(poi)
                    }
                }

            } else {
                // On a fresh run every converted note and poi goes to deleteDoc without any
                // comparison.
                for (note in notes) couchbase.deleteDoc(note)

                for (i in 0..7) {
                    val pois = toDocPois(deeperDatabase.getLocationsByType(i))

                    for (poi in pois) couchbase.deleteDoc(poi)
                }
            }

            // Reached only after the document loops complete without throwing.
            SessionDbHelper.installDemoSession(applicationContext)

            SettingsUtils.setMigrationError(applicationContext, null)

            // The flag is cleared before the event is posted, so subscribers that react to it see
            // isMigrating return false.
            migrating = false

            EventBus.getDefault()
                .post(MigrationScriptFinishedEvent(sessionBackupStatus == 1))

            SettingsUtils.setMigrationDone(applicationContext, true)

            val completeIntent = Intent()
            // The broadcast action is the class's simple name, the same string getTag returns, so
            // receivers can filter on it.
            completeIntent.action = tag
            completeIntent.addCategory(Intent.CATEGORY_DEFAULT)
            sendBroadcast(completeIntent)

            XLog.d("Migration finished")
        } catch (e: Exception) {
            // delete the session rows of the given ids
            listOfGeneratedIds?.let {
                // getTripId turns each generated id into the _id value of a session row, and that
                // row is removed before the failure is recorded; a fresh run has no ids and
                // removes nothing.
                for (id in it) {
                    this.contentResolver.delete(
                        SessionContentProvider.contentUri,
                        "_id=?",
                        arrayOf(id.getTripId())
                    )
                }
            }

            Crashlytics.logException(e)
            val sw = StringWriter()
            // The full stack trace text becomes the stored migration error.
            e.printStackTrace(PrintWriter(sw))

            //save status and notify
            SettingsUtils.setMigrationDone(applicationContext, false)
            SettingsUtils.setMigrationError(applicationContext, sw.toString())

            // Uses the event's no-argument constructor, unlike the success path, which passes the
            // session backup result.
            EventBus.getDefault().post(MigrationScriptFinishedEvent())

            migrating = false
        }
    }

    /**
     * Shared failure reporter for the early exits: it clears the flag, stores the error text,
     * posts a finished event and records the done flag given as success.
     */
    private fun saveStatusAndNotify(error: String?, success: Boolean) {
        migrating = false
        SettingsUtils.setMigrationError(applicationContext, error)
        EventBus.getDefault().post(MigrationScriptFinishedEvent())
        SettingsUtils.setMigrationDone(applicationContext, success)
    }

    /**
     * writeFile can throw an IOException, which propagates to the catch block in runMigration.
     */
    @Throws(IOException::class)
    private fun backupDatabase(deeperDatabase: DeeperDatabase): Boolean {
        val sqliteDb: SQLiteDatabase = deeperDatabase.readableDatabase
        val sqliteDbPath: String = sqliteDb.path
        val sqliteDbFile = File(sqliteDbPath)

        val sqliteDbBackupDestinationNoExt: String = deeperDatabase.readableDatabase.path
        val sqliteDbBackupExt = ".back"
        val sqliteDbBackupDestination = sqliteDbBackupDestinationNoExt + sqliteDbBackupExt
        val sqliteDbBackupFile = File(sqliteDbBackupDestination)

        // An existing backup counts as success and is not overwritten. The check looks for the
        // database path with .back appended, while the copy below is written under the app files
        // directory.
        if (sqliteDbBackupFile.exists()) {
            return true
        }

        // Requires free space of twice the database size plus 104857600 bytes; for a
        // 10,000,000-byte database that is 124,857,600 bytes.
        if (DeviceUtils.getDataAvailableBytes()
            >= sqliteDbFile.length() * 2 + 104857600
        ) {
            FileUtils.writeFile(
                sqliteDbFile,
                FileUtils.getFilesDirPath(applicationContext),
                sqliteDbFile.name + sqliteDbBackupExt
            )
        } else {
            saveStatusAndNotify("Not enough storage for database backup!", false)
            //do not continue
            return false
        }
        return true
    }

    /**
     * createBackup only sets the success flag that is stored when space runs out; runMigration
     * passes false.
     */
    private fun backupPhotos(notes: List<DocNote>, createBackup: Boolean): Boolean {
        val photos = ArrayList<File>()
        var spaceNeededForBackup: Long = 0

        val photosDirPath =
            applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path
                ?: run {
                    saveStatusAndNotify("Pictures directory not available for notes backup!", false)
                    return false
                }

        //backup photos
        var photoFile: File
        for (note in notes) {
            val docFiles = note.photos

            if (docFiles != null && docFiles.isNotEmpty()) {
                for (docFile in docFiles) {
                    // Photo files are looked up by DocFile.fileId inside the pictures directory;
                    // missing files are left out of both the list and the size total without any
                    // error.
                    photoFile = File("$photosDirPath${File.separator}${docFile.fileId}")
                    if (photoFile.exists()) {
                        photos.add(photoFile)
                        spaceNeededForBackup += photoFile.length()
                    }
                }
            }
        }

        // With nothing to copy the backup succeeds before any space check.
        if (photos.size == 0) return true

        // Same rule as the database backup: two photos of 5,000,000 bytes in total need 10,000,000
        // + 104857600 = 114,857,600 usable bytes on that volume.
        if (File(photosDirPath).usableSpace
            >= spaceNeededForBackup * 2 + 104857600
        ) {
            for (photo in photos) {
                val backedUpFile = File("${photo.path}.back")
                // Photos that already have a .back copy beside them are skipped, so a rerun does
                // not copy them again.
                if (backedUpFile.exists()) continue
                try {
                    FileUtils.writeFile(
                        photo,
                        photosDirPath,
                        photo.name + ".back"
                    )
                } catch (e: IOException) {
                    Crashlytics.logException(e)
                    val sw = StringWriter()
                    e.printStackTrace(PrintWriter(sw))
                    // The first failing copy stops the loop; copies already made stay on disk.
                    saveStatusAndNotify(sw.toString(), false)
                    return false
                }
            }
        } else {
            saveStatusAndNotify("Not enough storage for notes backup!", createBackup)
            return false
        }

        return true
    }

    private fun toDocNotes(noteEntries: List<NoteEntry>): List<DocNote> {
        val docNotes = ArrayList<DocNote>()

        for (noteEntry in noteEntries) {
            val locationData = noteEntry.location
            val location = locationData?.toLocation()
            // Entries without noteData are dropped. The DocNote text joins title and body with one
            // space, and its timestamp is the note date in milliseconds.
            noteEntry.noteData?.let {
                docNotes.add(
                    DocFactory.createNote(
                        "${it.title} ${it.body}",
                        it.date.timeInMillis,
                        toDocFiles(noteEntry.photos),
                        location
                    )
                )
            }
        }

        return docNotes
    }

    private fun toDocPois(locationData: ArrayList<LocationData>): List<DocPoi> {
        val pois = ArrayList<DocPoi>()

        for (data in locationData) {
            val loc = Location("Location")
            loc.latitude = data.latitude
            loc.longitude = data.longitude

            // The tag comes from the row's precision value mapped through PoiTypeUtils, and
            // updated is set to the conversion time, not to a stored value.
            pois.add(
                DocPoi.Builder()
                    .withAddress(data.address)
                    .withTag(PoiTypeUtils.getTypeName(data.precision))
                    .withText(data.title)
                    .withUpdated(System.currentTimeMillis())
                    .withLocation(loc).build()
            )
        }

        return pois
    }

    private fun toDocFiles(photos: List<PhotoData>): Set<DocFile>? {
        val docFiles = HashSet<DocFile>()

        for (photoData in photos) {
            // Each photo becomes a PENDING DocFile named by the file-name part of fileUrl; the
            // size is set only when that path exists on this device.
            val file = DocFile(
                FileUtils.getFileName(
                    photoData.fileUrl
                ), DocFileStatus.PENDING
            )
            val path = photoData.fileUrl
            val photoFile = File(path)
            if (photoFile.exists()) file.fileSize = photoFile.length()

            docFiles.add(file)
        }

        // Returns null rather than an empty set, so notes without photos carry null photos, which
        // backupPhotos checks for.
        return if (docFiles.isEmpty()) null else docFiles
    }

    // Helpers
    private fun showForegroundNotification(contentText: String) {
        // On O and newer a channel with no importance is created before posting. Older versions
        // build a plain notification that shows the text as its title, with an indeterminate
        // progress bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "eu.eldenia.data.couchbase.migration"
            val channelName = "Migration Service"
            val channel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE)
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)

            val notificationBuilder = NotificationCompat.Builder(this, channelId)
            val notification: Notification = notificationBuilder.setOngoing(true)
                .setContentText(contentText)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setPriority(4)
                .setCategory("service")
                .build()
            //generate different id every time
            val notificationId = (System.currentTimeMillis() and 0xfffffff).toInt()

            startForeground(notificationId, notification)
        } else {
            val notificationBuilder = Notification.Builder(baseContext)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(contentText)
                .setProgress(0, 0, true)
            val notificationId = (System.currentTimeMillis() and 0xfffffff).toInt()
            startForeground(notificationId, notificationBuilder.build())
        }
    }
}
