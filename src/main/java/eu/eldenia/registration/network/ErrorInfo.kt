/*
 * Holds the optional numeric error code that Gson reads from a backend error body.
 */
package eu.eldenia.registration.network

import android.support.annotation.Keep

@Keep
data class ErrorInfo(
        val errorCode: Int?
)
