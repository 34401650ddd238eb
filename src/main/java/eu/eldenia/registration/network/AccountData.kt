/*
 * Pairs the token data from a native login with the user's profile data.
 */
package eu.eldenia.registration.network

import android.support.annotation.Keep
import eu.eldenia.app.integration.TokenData

@Keep
data class AccountData(
        val tokenData: TokenData,
        val userData: UserData
)
