/*
 * Routes an HttpResult to at most one callback on a Client: connection error, received data or
 * backend error. A successful response delivers its body, which may be null. For an unsuccessful
 * response, the error body is parsed with Gson into ErrorInfo and mapped to a UserBackendError.
 * Read or parse failures are sent to Crashlytics along with the raw JSON, and they still produce a
 * backend error whose type is null.
 */
package eu.eldenia.registration.network

import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.IOException

object UserBackendInterpreter {
    interface Client<T> {
        fun onConnectionError(e: IOException? = null)
        fun onDataReceived(data: T?)
        fun onBackendError(code: Int, error: UserBackendError?)
    }

    /**
     * Client is contravariant in T, so a client of a supertype of T is accepted.
     */
    fun<T> process(result: HttpResult<T>?, client: Client<in T>) {
        // A null result triggers no callback.
        result?.run {
            // The exception is checked first. Because let returns Unit here, the later branches
            // run only when no exception is present.
            error()?.let { client.onConnectionError(it) } ?:
                    response()?.run {
                        if (isSuccessful)
                            client.onDataReceived(body())
                        else {
                            var json: String? = null
                            try {
                                // string() reads the error body and can throw IOException. A null
                                // body leaves json null, which Gson turns into a null ErrorInfo
                                // and so a null error type.
                                json = errorBody()?.string()
                                val gson = Gson()
                                val errorInfo = gson.fromJson(json, ErrorInfo::class.java)
                                // Example: {"errorCode":3} gives INCORRECT_CREDENTIALS, and a
                                // missing errorCode gives null.
                                val errorCode = errorInfo?.let { UserBackendError.fromCode(it.errorCode) }
                                client.onBackendError(code(), errorCode)
                            } catch (ioe: IOException) {
                                Crashlytics.setString("json", json)
                                Crashlytics.logException(ioe)
                                client.onBackendError(code(), null)
                            } catch (jse: JsonParseException) {
                                Crashlytics.setString("json", json)
                                Crashlytics.logException(jse)
                                client.onBackendError(code(), null)
                            }
                        }
                    } ?:
                    client.onConnectionError()
        }
    }
}
