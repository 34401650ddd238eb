/*
 * Fetches a URL with a new OkHttpClient on every call and returns the body bytes only for a
 * successful response that has a body. Otherwise it closes the response and returns null;
 * transport errors propagate as IOException.
 */
package eu.eldenia.data.service.location

import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

class WebserviceClient {

    @Throws(IOException::class)
    fun fetchBytes(url: String): ByteArray? {
        val client = OkHttpClient()
        val request = Request.Builder()
            .header("User-Agent", "DEEPER")
            .url(url)
            .build()
        val response = client.newCall(request).execute()
        return if (response.isSuccessful && response.body() != null) {
            response.body()!!.bytes()
        } else {
            response.close()
            null
        }
    }
}
