/*
 * Sign-up payload that adds password, locale and origin to PersonData; name and familyName default
 * to "Demo".
 */
package eu.eldenia.registration.network

import android.support.annotation.Keep

@Keep
class Registration (
        email: String,
        name: String = "Demo",
        familyName: String = "Demo",
        val password: String,
        val locale: String,
        val origin: String = "deeper.android"
) : PersonData(email, name, familyName)
