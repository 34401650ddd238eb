/*
 * User record with token, validation flag and required expiry; name and imageUrl default to null.
 */
package eu.eldenia.app.integration

import android.support.annotation.Keep

@Keep
data class User(
    val id: Long,
    val token: String,
    val email: String?,
    val name: String? = null,
    val imageUrl: String? = null,
    val isValidated: Boolean,
    val validTill: Long,
    val loginType: LoginType
)
