package eu.eldenia.app.onboarding.service

import android.app.IntentService
import android.content.Intent
import android.support.annotation.Keep

@Keep
abstract class BaseService(name: String) : IntentService(name) {
    companion object {
        // broadcast action, taken from the class name of UnzipService's companion (when first asked for: UnzipService
        // extends this class, so its companion is not there yet while this class initializes first)
        private val NAME by lazy { UnzipService.javaClass.name!! }
        fun getName2() = NAME
    }

    protected fun sendBroadcast() {
        sendBroadcast(Intent(getName2()))
        stopSelf()
    }
}
