/*
 * Uploads locally stored location records to a server as one JSON report and clears them from the
 * local database once the server accepts it. The constructor keeps a weak context reference only
 * when context, client builder and base URL are all non-null. startUpload and upload both call
 * executeSerial, and runInBackground passes that context and the constructor values to
 * uploadRecords. uploadRecords reads all stored records, gives any record without a user id the
 * task's userId, attaches the current user's token, and posts the report to baseUrl +
 * "deeper/locations". On a refused response or an IOException it logs to XLog and Crashlytics and
 * does not clear anything.
 */
package eu.eldenia.data.network.location

import android.content.Context
import com.crashlytics.android.Crashlytics
import com.elvishew.xlog.XLog
import com.google.gson.Gson
import eu.eldenia.app.integration.UserManagerRef
import eu.eldenia.common.tasks.AsyncDelegate
import eu.eldenia.data.sql.DeeperDatabase
import eu.eldenia.data.sql.location.LocationReport
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ServiceConfigurationError
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class DeeperLocationUploadTask(
        context: Context?,
        private val clientBuilder: OkHttpClient.Builder?,
        private val baseUrl: String?,
        private val userId: Long?) : AsyncDelegate() {

    /**
     * Stays null unless init saw all three required arguments, and then runInBackground returns
     * without uploading; being weak, a collected context also skips the run.
     */
    private var contextRef: WeakReference<Context>? = null

    companion object {
        private val jsonMediaType = MediaType.parse("application/json")


        private fun uploadRecords(context: Context, clientBuilder: OkHttpClient.Builder?, baseUrl: String?, userId: Long?) {
            XLog.d("Deeper locations upload started")
            val db = DeeperDatabase.getInstance(context)
            val records = db.getRecords()
            if (records.isEmpty()) {
                XLog.i("nothing to send")
                return
            }

            // Only records with no user id are filled in, so records that already carry an id keep
            // it; a null userId leaves every record as it is.
            if (userId != null) {
                records
                        .filter { it.userId == null }
                        .forEach { it.userId = userId }
            }

            // The context must implement UserManagerRef, and a failed cast is not an IOException,
            // so the catch below does not handle it; the token is null when no user is logged in.
            val user = (context as UserManagerRef).userManager.currentUser()
            val token = user?.token

            val report = LocationReport(token, records)
            try {
                val json = Gson().toJson(report, LocationReport::class.java)
                // baseUrl is joined with no separator, so it must end in its own slash for the
                // path to come out as "<base>/deeper/locations".
                val request = Request.Builder()
                        .url(baseUrl + "deeper/locations")
                        .post(RequestBody.create(jsonMediaType, json))
                        .build()
                // A null clientBuilder gives a null response, which the next line treats as not
                // successful; execute() blocks this background thread until the server answers.
                val response = clientBuilder?.build()?.newCall(request)?.execute()
                val successful = response?.isSuccessful ?: false
                if (successful) {
                    XLog.d("uploaded ${records.size} records")
                    // records cannot be empty here because of the early return above; clearRecords
                    // receives the timestamp of the last record in the fetched list.
                    db.clearRecords(records.last().timestamp)
                } else {
                    XLog.d("upload refused")
                    // The HTTP status is wrapped in an error only so Crashlytics records it; with
                    // no response the message reads "server null".
                    Crashlytics.logException(ServiceConfigurationError("server ${response?.code()}"))
                }
                response?.close()
            } catch (ex: IOException) {
                XLog.e("upload failed", ex)
                Crashlytics.logException(ex)
            }
        }
    }

    init {
        if (context != null && clientBuilder != null && baseUrl != null) {
            this.contextRef = WeakReference(context)
            XLog.i("Upload service initiated")
        }
    }

    // the names AppInitializer and PeriodicUploadService start it by
    fun startUpload() = executeSerial()

    fun upload() = executeSerial()

    override fun runInBackground() {
        // The Elvis return skips the upload when the context reference was never set or has been
        // collected.
        uploadRecords(contextRef?.get() ?: return, clientBuilder, baseUrl, userId)
    }
}
