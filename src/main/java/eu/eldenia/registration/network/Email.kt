/*
 * Wraps a single email address as a data class kept from shrinking.
 */
package eu.eldenia.registration.network

import android.support.annotation.Keep

@Keep
data class Email(
        val email: String
)
