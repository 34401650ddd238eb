package eu.eldenia.registration.network

import android.support.annotation.Keep

@Keep
class NativeAuthentication(val email: String, val password: String) : BaseAuthentication()
