/*
 * Uploads locally stored location records to the server as one JSON POST when a job with the
 * ".LOCATION_UPLOAD" action arrives. onHandleWork reads the account id and builds the HTTP client
 * builder and base URL from the application context. uploadLocations then loads every stored
 * record, stamps records lacking a user id with that account, wraps them with the current user's
 * token and posts them. Local records are deleted only after a successful response, and failures
 * are logged to Crashlytics.
 */
package eu.eldenia.app.service

import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import eu.eldenia.app.integration.UserManagerRef
import eu.eldenia.common.service.OkHttpClientBuilder
import eu.eldenia.data.preferencies.NetworkUrls
import eu.eldenia.data.sql.DeeperDatabase
import eu.eldenia.data.sql.location.LocationReport
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.util.ServiceConfigurationError

class DeeperLocationJobIntentTask : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        if (".LOCATION_UPLOAD" == intent.action) {
            // Falls back to -1 when the intent has no "ACCOUNT_ID" extra; getLongExtra returns a
            // non-null Long, so that value is passed on as is.
            val accountId = intent.getLongExtra("ACCOUNT_ID", -1)
            val builder = OkHttpClientBuilder.create(applicationContext)
            val baseUrl = NetworkUrls.getBaseUrl(applicationContext)

            this.uploadLocations(applicationContext, builder, baseUrl, accountId)
        }
    }

    private fun uploadLocations(
            context: Context,
            builder: OkHttpClient.Builder?,
            baseUrl: String?,
            accountId: Long?
    ) {
        val database = DeeperDatabase.getInstance(context)
        val locationReports = database.getLocationRecords()

        if (locationReports.isEmpty()) {
            return
        }

        if (accountId != null) {
            // Only records without a user id are changed, so records that already have a user keep
            // it.
            locationReports.filter { it.userId == null }.forEach { it.userId = accountId }
        }

        // Requires the application context to implement UserManagerRef, or the cast throws
        // ClassCastException.
        val userManagerRef = context as UserManagerRef
        val user = userManagerRef.userManager.getUser()
        val locationList = LocationReport(user?.token, locationReports)
        try {
            val gson = Gson()
            val json = gson.toJson(locationList, LocationReport::class.java)

            val request = Request.Builder()
                    .url(baseUrl + "deeper/locations")
                    .post(RequestBody.create(JSON_MEDIA_TYPE, json))
                    .build()

            val client = builder?.build()

            val call = client?.newCall(request)
            // When builder is null, no call is made and response stays null, which takes the error
            // branch and logs "server null".
            val response = call?.execute()
            if (response != null && response.isSuccessful) {
                // Uploaded records are no longer needed locally
                database.deleteLocationRecords(locationReports.last().timestamp)
            } else {
                Crashlytics.logException(ServiceConfigurationError("server " + response?.code()))
            }
            response?.close()

        } catch (e: IOException) {
            Crashlytics.logException(e)
        }

    }

    companion object {
        private val JSON_MEDIA_TYPE = MediaType.parse("application/json")
    }
}
