/*
 * Holds either a Retrofit response or an IOException. Each factory sets exactly one of them, so
 * callers check error() before response().
 */
package eu.eldenia.registration.network

import java.io.IOException
import retrofit2.Response

class HttpResult<T> private constructor(private val mResponse: Response<T>?, private val mIOException: IOException?) {
    fun error() = mIOException

    fun response() = mResponse

    companion object {
        fun <T> fromResponse(response: Response<T>) =
                HttpResult(response, null)

        fun <T> fromError(e: IOException) =
                HttpResult<T>(null, e)
    }

}
