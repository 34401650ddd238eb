/*
 * Abstract base with an origin field; JvmOverloads also gives Java callers a no-argument
 * constructor.
 */
package eu.eldenia.registration.network

import android.support.annotation.Keep

@Keep
abstract class BaseAuthentication @JvmOverloads constructor(val origin: String = "deeper.android")
