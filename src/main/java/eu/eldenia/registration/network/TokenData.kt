/*
 * Immutable auth token record; userId defaults to -1 when omitted.
 */
package eu.eldenia.registration.network

import android.support.annotation.Keep

@Keep
data class TokenData(
        val token: String,
        val userId: Long = -1L,
        val validated: Boolean,
        val validTill: Long?)
