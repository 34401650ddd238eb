/*
 * Serves as a JavaScript bridge for a web page: page script can show or hide pages through the
 * PageListener, read five fixed properties, pass writes of any other property name to the
 * listener, and read or write raw string entries in the given SharedPreferences. get and set match
 * names against the companion constants in opposite ways: get accepts only those five names, and
 * set refuses them.
 */
package eu.eldenia.app.onboarding.deeperObj

import android.content.SharedPreferences
import android.support.annotation.Keep
import android.util.Log
import android.webkit.JavascriptInterface

import eu.eldenia.app.onboarding.PreferencesManager

import java.util.Locale

@Keep
class DeeperAppImpl(
    private val prefs: SharedPreferences,
    private val listener: PageListener
) : DeeperApp {
    companion object {
        const val DEEPER_CONNECTED = "deeper.connected"
        const val DEEPER_PREVIOUS = "deeper.previous"
        const val DEEPER_LAST = "deeper.last"
        const val OS = "phone.os"
        const val LANG = "phone.lang"
    }

    @JavascriptInterface
    override fun showPage(page: String) {
        listener.showPage(page)
    }

    @JavascriptInterface
    override fun hidePage() {
        listener.hidePage()
    }

    @JavascriptInterface
    override fun get(propertyName: String): String? {
        // check name validity
        when (propertyName) {
            // A new property has to be added both here and in the when below, or get rejects it
            // before the value lookup.
            DEEPER_CONNECTED, DEEPER_PREVIOUS, DEEPER_LAST, OS, LANG -> {
                // ok, go on
            }
            else -> {
                // An unknown name is reported with the name itself as the first argument, and the
                // script gets null back.
                listener.onErrorOccursWithDefaults(
                    propertyName,
                    "non existing property is used to get method"
                )
                return null
            }
        }

        // return what we need based on property
        return when (propertyName) {
            OS -> "Android"
            // This is only the language part of the default locale, so en_US gives "en".
            LANG -> Locale.getDefault().language
            DEEPER_CONNECTED -> listener.getConnectedDeeper()

            DEEPER_PREVIOUS -> listener.getPrevConnectedDeeper()

            DEEPER_LAST -> listener.getLastConnectedDeeper()

            else -> null
        }
    }


    @JavascriptInterface
    override fun set(propertyName: String, s: String?) {
        when (propertyName) {
            // All five known properties are read-only from script, so set("phone.os", "x") only
            // reports an error. Only names outside this list reach listener.set.
            DEEPER_CONNECTED, DEEPER_PREVIOUS, DEEPER_LAST, OS, LANG -> {
                listener.onErrorOccursWithDefaults(
                    "set",
                    "$propertyName trying to set read only property with value $s"
                )
                return
            }
            else -> {
                listener.set(propertyName, s)
            }
        }
    }


    @JavascriptInterface
    override fun read(keyName: String): String? {
        Log.d("reaasddsadasdassde", "[" + prefs.getString(keyName, null) + "]")
        // Gives null when the key is absent.
        return prefs.getString(keyName, null)
    }

    @JavascriptInterface
    override fun write(keyName: String, s: String?) {
        PreferencesManager.instance.putValue(prefs, keyName, s)
    }
}
