/*
 * Shows locally stored HTML pages for one language, with network loads blocked and a JavaScript
 * bridge. Tel, http(s) and mailto links are routed to other apps, and JavaScript console errors
 * are reported to a PageListener. setNeringaData must run before showPage. Before that, both
 * reader and listener are null, so showPage neither loads nor reports anything.
 */
package eu.eldenia.app.onboarding.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.MailTo
import android.net.Uri
import android.support.annotation.Keep
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import eu.eldenia.app.onboarding.FileReader
import eu.eldenia.app.onboarding.deeperObj.DeeperAppImpl
import eu.eldenia.app.onboarding.deeperObj.PageListener

@Keep
class NeringaWebView(context: Context) : WebView(context) {
    private var reader: FileReader? = null
    private var listener: PageListener? = null

    init {
        val webSettings = settings
        webSettings.javaScriptEnabled = true
        // Pages cannot fetch network resources themselves; web links are handed to a browser
        // instead.
        webSettings.blockNetworkLoads = true
        webSettings.allowFileAccess = true

        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    val sourceId = consoleMessage.sourceId()
                    // Keeps the text after the first '/' of the source id, or the whole id when it
                    // has no '/'.
                    val fileName = sourceId.substring(sourceId.indexOf('/') + 1).trim()
                    listener?.onErrorOccursWithDefaults(fileName, consoleMessage.message())
                }

                // Returning true marks every message as handled, so the WebView does not log it
                // again.
                return true
            }
        }

        webViewClient = object : WebViewClient() {

            // Returning true stops the WebView from loading the URL itself. False lets it load
            // other schemes, such as local file links, in place.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return when {
                    url.startsWith("tel:") -> {
                        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        context.startActivity(callIntent)
                        true
                    }
                    url.startsWith("http://") || url.startsWith("https://") -> {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        context.startActivity(browserIntent)
                        true
                    }
                    url.startsWith("mailto:") -> {
                        val mailTo = MailTo.parse(url)
                        val emailIntent = newEmailIntent(mailTo.to, mailTo.subject, mailTo.body, mailTo.cc)
                        context.startActivity(emailIntent)
                        view.stopLoading()
                        true
                    }
                    else -> false
                }
            }
        }
    }

    private fun newEmailIntent(to: String, subject: String?, body: String?, cc: String?): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        // EXTRA_EMAIL and EXTRA_CC expect String arrays. The cc entry is added only when the
        // mailto link has one.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
        intent.putExtra(Intent.EXTRA_TEXT, body)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        cc?.let { intent.putExtra(Intent.EXTRA_CC, arrayOf(it)) }
        // message/rfc822 limits the chooser to apps that handle email.
        intent.type = "message/rfc822"
        return intent
    }

    fun setNeringaData(listener: PageListener, languageCode: String, prefs: SharedPreferences) {
        this.listener = listener
        reader = FileReader(context, languageCode)
        setJsListener(prefs)
    }

    @SuppressLint("AddJavascriptInterface")
    private fun setJsListener(preferences: SharedPreferences) {
        listener?.let {
            // Pages reach DeeperAppImpl under the name in DEEPER_APP. The bridge is registered
            // only when a listener is set, and it becomes visible from the next page load.
            addJavascriptInterface(DeeperAppImpl(preferences, it), DEEPER_APP)
        }
    }

    fun showPage(page: String) {
        val file = reader?.getFile(page)

        if (file != null && file.exists()) {
            post {
                loadDataWithBaseURL("file://${reader?.basePath}", file.readText(), "text/html", "UTF-8", null)
            }
        }
        else {
            listener?.onErrorOccursWithDefaults(page, "file not found!")
        }
    }

    companion object {
        const val DEEPER_APP: String = "deeperApp"
    }
}
