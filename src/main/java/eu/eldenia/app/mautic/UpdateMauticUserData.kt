/*
 * Sends one asynchronous Mautic request per e-mail, each carrying the same push id and push state.
 * Every request reports its outcome to the shared listener through its own callback, so the
 * listener hears once per address.
 */
package eu.eldenia.app.mautic

import com.elvishew.xlog.XLog

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fires off a request to Mautic for each e-mail, updating the contact's push id and push state
 */
object UpdateMauticUserData {

    fun updateUsers(mauticBackend: MauticBackend, emails: List<String>, pushId: String?, enabled: String?, listener: MauticUserUpdateListener) {
        // An empty list sends nothing and never calls the listener. A null pushId is sent as an
        // empty string, and any non-null enabled string, including "false", turns push on.
        emails.forEach { userEmail ->
            mauticBackend.sendUserData(MauticUserData(userEmail, pushId ?: "", enabled != null)).enqueue(
                    object : Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            val success = response.isSuccessful
                            // A completed call with a non-2xx status also counts as a failure
                            // here.
                            if (success) {
                                XLog.d("Pushed user data to mautic server")
                            } else {
                                XLog.d("Something is wrong with mautic server")
                            }
                            listener.onResultReceived(success)
                        }

                        // This path covers calls that never got an HTTP response, such as a
                        // network error.
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            XLog.d("Failed to push user data to mautic server " + t.message)
                            listener.onResultReceived(false)
                        }
                    }
            )
        }
    }
}
