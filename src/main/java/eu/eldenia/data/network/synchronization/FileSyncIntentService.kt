/*
 * An IntentService that receives numbered sync commands and forwards each one to the
 * FileSyncService supplied by the application context. The companion builds the Intents: each one
 * carries a "command" extra, and some also carry "id", "position", a Parcels-wrapped "docSession"
 * or "isAppInBackground". onHandleIntent reads the command, shows a foreground sync notification
 * for commands 1 to 5, calls the matching FileSyncService methods, and then removes the foreground
 * state with stopForeground(true). On Android O and later, onCreate also puts the service in the
 * foreground with a silent notification before any command runs. The extra keys written by the
 * builders must match the keys read in onHandleIntent.
 */
package eu.eldenia.data.network.synchronization

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import com.crashlytics.android.Crashlytics
import eu.eldenia.app.integration.UserManagerRef
import eu.eldenia.common.CommonConfig
import eu.eldenia.data.R
import eu.eldenia.data.couchbase.document.DocSession
import org.parceler.Parcels

/*
    Wrapper for FileSyncService
 */
class FileSyncIntentService : IntentService(FileSyncIntentService::class.java.simpleName) {

    companion object {
        // the names the callers use
        @JvmField val companion = this

        fun createIntent(context: Context, command: Int) = createCommandIntent(context, command)

        fun createIntent(context: Context, command: Int, id: String) = createIdIntent(context, command, id)

        fun createIntent(context: Context, command: Int, position: Int, parcelable: Parcelable) =
                createPositionIntent(context, command, position, parcelable)

        /**
         * Only returns the command Intent and starts nothing; the caller has to start the service
         * with it.
         */
        fun startSyncService(context: Context, command: Int) = createCommandIntent(context, command)

        fun createCommandIntent(context: Context, command: Int): Intent {
            val intent = Intent(context, FileSyncIntentService::class.java)
            intent.putExtra("command", command)
            return intent
        }

        fun createIdIntent(context: Context, command: Int, id: String): Intent {
            val intent = Intent(context, FileSyncIntentService::class.java)
            intent.putExtra("command", command)
            intent.putExtra("id", id)
            return intent
        }

        fun createPositionIntent(context: Context, command: Int, position: Int,
                                 parcelable: Parcelable): Intent {
            val intent = Intent(context, FileSyncIntentService::class.java)
            intent.putExtra("command", command)
            intent.putExtra("position", position)
            // The parcelable passed here is read back by command 1 with Parcels.unwrap, so it must
            // be a Parcels wrapper around a DocSession.
            intent.putExtra("docSession", parcelable)
            return intent
        }

        fun createSessionsIntent(context: Context, command: Int,
                                 sessions: ArrayList<DocSession>, isAppInBackground: Boolean): Intent {
            val intent = Intent(context, FileSyncIntentService::class.java)
            intent.putExtra("command", command)
            // The same "docSession" key here holds a wrapped list, which command 6 unwraps as
            // ArrayList<DocSession>.
            intent.putExtra("docSession", Parcels.wrap(sessions))
            intent.putExtra("isAppInBackground", isAppInBackground)
            return intent
        }
    }

    /**
     * Read fresh on each access; -1 stands for no logged-in user.
     */
    private val currentUserId: Long
        get() {
            val currentUser = (applicationContext as UserManagerRef).userManager.currentUser()
            return currentUser?.id ?: -1
        }

    /**
     * On O and later the service goes to the foreground at creation, before onHandleIntent picks a
     * command-specific notification.
     */
    override fun onCreate() {
        super.onCreate()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundNotification()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun startForegroundNotification() {
        val CHANNEL_ID = "eu.eldenia.data.network.synchronization.default"
        // The channel uses IMPORTANCE_NONE, so this placeholder notification is silent; creating a
        // channel again with the same id on a later onCreate does not add a second one.
        val channel = NotificationChannel(CHANNEL_ID, "File Sync Service", NotificationManager.IMPORTANCE_NONE)
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(channel)

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setPriority(1)
                .setCategory("service")
                .build()

        // Masking with 0xfffffff keeps the low 28 bits of the clock, so the id is between 0 and
        // 268435455 and fits in a non-negative Int.
        startForeground((System.currentTimeMillis() and 0xfffffffL).toInt(), notification)
    }

    /**
     * Replaces the current foreground notification with one that shows the command's title and a
     * download or upload status icon.
     */
    private fun showSyncNotification(title: String, isDownload: Boolean) {
        val smallIcon: Int
        if (isDownload) {
            smallIcon = android.R.drawable.stat_sys_download
        } else {
            smallIcon = android.R.drawable.stat_sys_upload
        }

        // A channel separate from the default one created in startForegroundNotification.
        val CHANNEL_ID = "eu.eldenia.data.network.synchronization.uploadOrDownload"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "File Sync Service",
                    NotificationManager.IMPORTANCE_NONE)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            service.createNotificationChannel(channel)

            val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title as CharSequence)
                    .setPriority(4)
                    .setCategory("service")
                    .build()

            startForeground((System.currentTimeMillis() and 0xfffffffL).toInt(), notification)

        } else {
            // Before O no channel is needed; the platform builder shows an indeterminate progress
            // bar through setProgress(0, 0, true).
            val builder = Notification.Builder(applicationContext)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setProgress(0, 0, true)
            val notification = builder.build()
            startForeground((System.currentTimeMillis() and 0xfffffffL).toInt(), notification)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        // If the application has no FileSyncService yet, the intent is dropped without showing any
        // notification.
        val fileSyncService = (applicationContext as FileSyncServiceRef).fileSyncService ?: return

        val command: Int
        try {
            // Unparcelling extras can throw a RuntimeException, and such an intent is reported and
            // dropped; a missing command yields -1, which matches no branch below.
            command = intent.getIntExtra("command", -1)
        } catch (e: RuntimeException) {
            e.printStackTrace()
            Crashlytics.logException(e)
            return
        }

        val userId = currentUserId
        // Only debug builds stop when no user is logged in; release builds go on and pass -1 as
        // userId to the service calls.
        if (CommonConfig.isDebugBuild() && userId == -1L) {
            throw IllegalArgumentException("ERROR: '${this.javaClass.simpleName}'Cannot bet started without userId, please login before start sync")
        }
        when (command) {
            1 // download session
            -> {
                val title = getString(R.string.downloading_all_sessions)
                showSyncNotification(title, true)

                // Defaults to -1 when the intent has no "position" extra.
                val position = intent.getIntExtra("position", -1)
                val docSession = intent.getParcelableExtra<Parcelable>("docSession")
                val session = Parcels.unwrap<DocSession>(docSession)
                fileSyncService.updateSessionStatus(session, position)
            }
            2 // Reset backoff
            -> {
                val title = getString(R.string.uploading_all_sessions)
                showSyncNotification(title, false)
                fileSyncService.setBackoffDelay(false, userId)
            }
            3
            -> {
                val title = getString(R.string.syncing_all)
                showSyncNotification(title, false)
                // Command 3 stops any running sync before it computes the expected upload size for
                // the user.
                fileSyncService.stopSync()
                fileSyncService.setExpectedUploadSize(userId)
            }
            4 // upload
            -> {
                val title = getString(R.string.uploading_sessions)
                showSyncNotification(title, false)

                val sessionId = intent.getStringExtra("id")

                // sessionId comes from createIdIntent and is null if the intent has no "id" extra.
                fileSyncService.startFileTransfer(sessionId, true, false)
            }
            5 // Increase Delay and disable sync process
            -> {
                val title = getString(R.string.syncing_all)
                showSyncNotification(title, false)
                fileSyncService.setBackoffDelay(true, userId)
                fileSyncService.stopSync()
            }
            6 // sync upload
            -> {
                val isAppInBackground = intent.getBooleanExtra("isAppInBackground", false)

                val docSession = intent.getParcelableExtra<Parcelable>("docSession")
                val sessions = Parcels.unwrap<ArrayList<DocSession>>(docSession)

                // Command 6 shows no sync notification; the listener calls retryUpload only when
                // the sender marked the app as in the background, which PeriodicSessionUploadTask
                // sets from its stopWhenIdle flag.
                fileSyncService.uploadSessionFiles(sessions, userId, object : FileSyncServiceImpl.OnFilesUploadedListener {
                    override fun onFilesUploaded() {
                        if (isAppInBackground) {
                            fileSyncService.retryUpload()
                        }
                    }
                })
            }
        }

        // Reached after every command, including an unknown one, but not after the early returns
        // above.
        stopForeground(true)
    }
}
