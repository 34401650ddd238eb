/*
 * A JobIntentService that checks whether a session upload can run and, if so, prepares it by
 * calling the file sync service directly instead of sending an Intent. The job needs a logged-in
 * user, no migration, import or upload in progress, sync mode 1 and FileSyncIntentService not
 * running. It then loads the sessions returned by getSessionsSince(now). If the list is empty, it
 * resets the service state when the app is in the background. If there are pending files, it
 * registers a replication listener. When that listener fires, it increments the upload-attempt
 * counter and calls startSync with command 6, which uploads the sessions.
 */
package eu.eldenia.data.network.synchronization

import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService
import eu.eldenia.app.integration.UserManagerRef
import eu.eldenia.common.utils.ServiceUtils
import eu.eldenia.data.couchbase.DeeperCouchbaseSingleton
import eu.eldenia.data.couchbase.document.DocSession
import eu.eldenia.data.couchbase.migration.MigrateToCouchbaseService
import eu.eldenia.data.preferencies.DevOptions
import eu.eldenia.data.sql.services.SessionImportExportService

class PeriodicSessionUploadJobService : JobIntentService() {

    companion object {
    }

    override fun onHandleWork(intent: Intent) {
        val context = applicationContext
        val userId = getCurrentUserId(context) ?: return
        // Defaults to true when the intent does not carry this extra.
        val isAppInBackground = intent.getBooleanExtra("isAppInBackgroundTag", true)

        if (MigrateToCouchbaseService.isMigrating() ||
                SessionImportExportService.isImporting() ||
                FileSyncServiceImpl.isUploading()) {
            return
        }

        // There is a network but is it a good one
        val syncMode = FileSyncUtils.getSyncMode(context)
        // Per FileSyncUtils, mode 1 means Wi-Fi is used for internet, or mobile data is on and the
        // upload setting is not 1; with setting 1 on mobile data only, the mode is 0 and this job
        // does nothing.
        if (syncMode == 1) {

            // If sync is already started, no order to do it again
            val isServiceRunning = ServiceUtils.isServiceRunning(context, FileSyncIntentService::class.java)
            // Skips the run when FileSyncIntentService is already running, so two syncs are not
            // started at once.
            if (isServiceRunning) {
                return
            }
            val couchbaseSingleton = DeeperCouchbaseSingleton.getOrCreate(context)

            val filesSyncService = (context as FileSyncServiceRef).fileSyncService ?: return

            // Upload until now
            // Search all sessions which are from old times that currently date
            val sessions = couchbaseSingleton
                    .getSessionsSince(System.currentTimeMillis())

            // An empty list ends the job, and the service state is reset only when the app is in
            // the background.
            if (sessions.isEmpty()) {
                if (isAppInBackground) {
                    filesSyncService.resetState()
                }
                return
            }
            val hasPendingFiles = filesSyncService.hasPendingFiles()
            // Without pending files nothing is registered; otherwise the upload happens only when
            // the listener fires, possibly after onHandleWork has returned, and the captured
            // session list is used.
            if (hasPendingFiles) {
                filesSyncService.setReplicationListener(object : FileSyncServiceImpl.OnReplicationCreatedListener {
                    override fun onReplicationCreated() {
                        // The attempt counter is incremented before the upload starts, so it also
                        // counts uploads that later fail.
                        DevOptions.setUploadAttempts(applicationContext, DevOptions.getUploadAttempts(applicationContext)+1)
                        startSync(6, sessions, isAppInBackground!!, filesSyncService, userId)
                    }
                })
            }
        }
    }

    private fun startSync(command: Int, sessions: ArrayList<DocSession>,
                          isAppInBackground: Boolean, service: FileSyncService,
                          userId: Long) {
        // Only command 6 does anything; any other command is ignored.
        when (command) {
            6 -> service.uploadSessionFiles(sessions, userId, object : FileSyncServiceImpl.OnFilesUploadedListener {
                override fun onFilesUploaded() {
                    if (isAppInBackground) {
                        service.retryUpload()
                    }
                }
            })
             else -> {

            }
        }

    }

    /**
     * Returns null when no user is logged in, which ends onHandleWork.
     */
    private fun getCurrentUserId(context: Context): Long? {
        val currentUser = (context as UserManagerRef).userManager.currentUser()
        return currentUser?.id
    }
}
