/*
 * Holds an account's data as an immutable value: an id, optional email, names and image, a
 * required token and a login type; Keep stops shrinking from removing or renaming it.
 */
package eu.eldenia.registration.account

import android.support.annotation.Keep

import eu.eldenia.app.integration.LoginType

@Keep
data class OldAppUserAttributes(val id: Long,
                                val email: String?,
                                val firstName: String?,
                                val lastName: String?,
                                val token: String,
                                val imgUrl: String? = null,
                                val loginType: LoginType,
                                val isValidated: Boolean = true)
