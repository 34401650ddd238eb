/*
 * An AsyncDelegate task that checks whether a session upload can run and, when files are pending,
 * starts FileSyncIntentService to upload the sessions. upload() calls executeSerial, and the work
 * is in runInBackground. The run needs a live application, a logged-in user, no migration, import
 * or upload in progress, sync mode 1 and FileSyncIntentService not running, and it then loads the
 * sessions returned by getSessionsSince(now). If files are pending, it registers a replication
 * listener, which increments the upload-attempt counter and sends command 6 with the sessions.
 * stopWhenIdle decides whether an empty session list resets the sync service state, and it is also
 * passed on as the isAppInBackground flag.
 */
package eu.eldenia.data.network.synchronization

import android.app.Application
import android.content.Context
import eu.eldenia.app.integration.UserManagerRef
import eu.eldenia.common.tasks.AsyncDelegate
import eu.eldenia.common.utils.ServiceUtils
import eu.eldenia.data.couchbase.DeeperCouchbaseSingleton
import eu.eldenia.data.couchbase.migration.MigrateToCouchbaseService
import eu.eldenia.data.preferencies.DevOptions
import eu.eldenia.data.sql.services.SessionImportExportService
import java.lang.ref.WeakReference

class PeriodicSessionUploadTask(app: Application, private val stopWhenIdle: Boolean) : AsyncDelegate() {

    /**
     * Weak so the task does not keep the Application alive; a collected Application makes
     * runInBackground return at once.
     */
    private val appRef = WeakReference(app)

    // the name PeriodicUploadService starts it by
    fun upload() = executeSerial()

    @Throws(InterruptedException::class)
    override fun runInBackground() {
        val context = appRef.get()
        if (context == null) {
            return
        }
        val userId = getCurrentUserId(context) ?: return

        if (MigrateToCouchbaseService.isMigrating() ||
                SessionImportExportService.isImporting() ||
                FileSyncServiceImpl.isUploading()) {
            return
        }

        // There is a network but is it a good one
        val syncMode = FileSyncUtils.getSyncMode(context)
        // Sync modes 0 and -1, meaning Wi-Fi-only upload without Wi-Fi or no connection, end the
        // run without uploading.
        if (syncMode == 1) {

            // If sync is already started, no order to do it again
            val isServiceRunning = ServiceUtils.isServiceRunning(context, FileSyncIntentService::class.java)
            // Prevents a second sync from being started while FileSyncIntentService is still
            // working.
            if (isServiceRunning) {
                return
            }
            val couchbaseSingleton = DeeperCouchbaseSingleton.getOrCreate(context)

            // The application must implement FileSyncServiceRef; a missing service ends the run.
            val filesSyncService = (appRef.get() as FileSyncServiceRef).fileSyncService ?: return

            // Upload until now
            // Search all sessions which are from old times that currently date
            val sessions = couchbaseSingleton
                    .getSessionsSince(System.currentTimeMillis())

            // With no sessions, the service state is reset only when stopWhenIdle is true.
            if (sessions.isEmpty()) {
                if (stopWhenIdle) {
                    filesSyncService.resetState()
                }
                return
            }
            val hasPendingFiles = filesSyncService.hasPendingFiles()
            if (hasPendingFiles) {
                filesSyncService.setReplicationListener(object : FileSyncServiceImpl.OnReplicationCreatedListener {
                    // The listener can run after runInBackground has returned, and it counts the
                    // attempt before it hands the sessions to the service.
                    override fun onReplicationCreated() {
                        val application = appRef.get()
                        if (application != null) {
                            DevOptions.setUploadAttempts(application, DevOptions.getUploadAttempts(application)+1)
                            // Command 6 with stopWhenIdle as isAppInBackground, so
                            // FileSyncIntentService calls retryUpload after the files are uploaded
                            // only when stopWhenIdle is true.
                            val intent = FileSyncIntentService.createSessionsIntent(context,
                                    6,
                                    sessions, stopWhenIdle)

                            ServiceUtils.startService(context, intent)
                        }

                    }
                })
            }
        }
    }

    /**
     * Returns null when no user is logged in, which ends runInBackground.
     */
    private fun getCurrentUserId(context: Context): Long? {
        val currentUser = (context as UserManagerRef).userManager.currentUser()
        return currentUser?.id
    }
}
