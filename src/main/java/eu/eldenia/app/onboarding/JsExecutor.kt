/*
 * Runs the language's entry.js script in a Duktape engine, with a DeeperAppImpl object exposed to
 * it as deeperApp. Each failure adds one to a stored error counter before the listener is told.
 * The page is hidden only when the context has already been collected.
 */
package eu.eldenia.app.onboarding

import android.content.Context
import android.content.SharedPreferences
import android.support.annotation.Keep

import com.squareup.duktape.Duktape

import eu.eldenia.app.onboarding.deeperObj.DeeperApp
import eu.eldenia.app.onboarding.deeperObj.DeeperAppImpl
import eu.eldenia.app.onboarding.deeperObj.PageListener

import java.lang.ref.WeakReference

@Keep
class JsExecutor(context: Context, private val languageCode: String, private val prefs: SharedPreferences, private val listener: PageListener) {

    private val ref = WeakReference(context)

    fun executeJs() {
        ref.get()?.also { context ->
            val executeJsErrorCount = PreferencesManager.getPreferences(context).getInt("executeJsErrorCount", 0)
            val fileReader = FileReader(context, languageCode)
            // A missing entry.js does nothing, and hidePage is not called.
            if (fileReader.hasEntry()) {

                Duktape.create().also { duktape ->
                    try {
                        duktape.set("deeperApp", DeeperApp::class.java, DeeperAppImpl(prefs, listener))
                        duktape.evaluate("${fileReader.readFile("entry.js")} main(deeperApp)")
                    } catch (e: Exception) {
                        // The value written is the count read before the run plus one. For
                        // example, 2 becomes 3.
                        PreferencesManager.putValue(PreferencesManager.getPreferences(context), "executeJsErrorCount", executeJsErrorCount + 1)
                        listener.onErrorOccurs("entry.js", e.message, true)
                    } finally {
                        duktape.close()
                    }

                }

            }
        } ?: listener.hidePage()
    }

    companion object {
        private const val CRITICAL_ERROR_COUNT = 10
    }
}
