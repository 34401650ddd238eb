/*
 * Wraps a single token string as a data class kept from shrinking.
 */
package eu.eldenia.registration.network

import android.support.annotation.Keep

@Keep
data class Token(
        val token: String
)
