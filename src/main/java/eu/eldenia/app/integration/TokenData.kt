/*
 * Token data; userId defaults to -1 and validTill may be null.
 */
package eu.eldenia.app.integration

import android.support.annotation.Keep

@Keep
data class TokenData(
    val token: String,
    val userId: Long = -1,
    val validated: Boolean,
    val validTill: Long?
)
