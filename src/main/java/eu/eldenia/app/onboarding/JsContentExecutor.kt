/*
 * Runs the optional onboarding script for a language in a Duktape engine, with a DeeperAppImpl
 * object exposed to it as deeperApp. If the context is already gone or the script file is missing,
 * it does nothing and the listener is not told.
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
class JsContentExecutor(context: Context, private val languageCode: String, private val prefs: SharedPreferences, private val listener: PageListener) {

    private val ref = WeakReference(context)

    fun executeJs() {
        ref.get()?.also { context ->
            val fileReader = FileReader(context, languageCode)
            if (fileReader.hasOptionalOnboarding()) {

                Duktape.create().also { duktape ->
                    try {
                        duktape.set("deeperApp", DeeperApp::class.java, DeeperAppImpl(prefs, listener))
                        // The file's text is followed by a call to main(deeperApp), so the script
                        // has to define main.
                        duktape.evaluate("${fileReader.readFile("optional_onbording.js")} main(deeperApp)")
                    } catch (e: Exception) {
                        // Here the error is passed with false, while JsExecutor passes true for
                        // entry.js.
                        listener.onErrorOccurs("optional_onboarding.js", e.message, false)
                    } finally {
                        // The engine is closed whether or not the script threw.
                        duktape.close()
                    }

                }
            }
        }
    }
}
