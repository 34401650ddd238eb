/*
 * Login kinds with numeric codes; fromValue maps any unknown code, such as 7, to NATIVE.
 */
package eu.eldenia.app.integration

import android.support.annotation.Keep

@Keep
enum class LoginType(val value: Int) {
    NATIVE(1),
    GOOGLE(2),
    FACEBOOK(3);

    companion object {
        fun fromValue(value: Int) = LoginType.values().firstOrNull { it.value == value } ?: NATIVE
    }
}
