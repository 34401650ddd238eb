/*
 * A WebView that renders locally stored HTML pages with JavaScript on and network loads blocked,
 * and reports JavaScript errors and missing pages to a PageListener. setNeringaData must run
 * before showPage. It stores the listener, creates the FileReader for a language code and exposes
 * a DeeperAppImpl bridge to page scripts under the name "deeperApp". Telephone links open the
 * dialer, web links open a viewing app and mailto links become a send intent.
 */
package eu.eldenia.neringa.webview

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

import eu.eldenia.neringa.FileReader
import eu.eldenia.neringa.deeperObj.DeeperAppImpl
import eu.eldenia.neringa.deeperObj.PageListener

@Keep
class NeringaWebView(context: Context) : WebView(context) {

    private var reader: FileReader? = null

    private var listener: PageListener? = null

    init {
        settings.javaScriptEnabled = true
        settings.blockNetworkLoads = true
        settings.allowFileAccess = true
        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {

                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {

                    val srcId = consoleMessage.sourceId()
                    val path = srcId.substring(srcId.lastIndexOf('/') + 1).trim()

                    listener?.onErrorOccurs(path, consoleMessage.message(), false)
                }

                // Returning true marks every message as handled. Only ERROR-level messages reach
                // the listener, and only once a listener is set.
                return true
            }
        }
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // Returning true tells the WebView the URL was handled here. Any other scheme
                // returns false and loads in place.
                when {
                    url.startsWith("tel:") -> {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        context.startActivity(intent)
                        return true
                    }
                    url.startsWith("http://") || url.startsWith("https://") -> {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    }
                    url.startsWith("mailto:") -> {
                        val mailTo = MailTo.parse(url)
                        val i = newEmailIntent(mailTo.to, mailTo.subject, mailTo.body, mailTo.cc)
                        context.startActivity(i)
                        view.stopLoading()
                        return true
                    }
                    else -> return false
                }
            }
        }
    }

    private fun newEmailIntent(address: String, subject: String?, body: String?, cc: String?): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
        intent.putExtra(Intent.EXTRA_TEXT, body)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // CC is added only when the mailto URL carries one. The to and cc strings each go in as a
        // single array entry, as parsed.
        if (cc != null) intent.putExtra(Intent.EXTRA_CC, arrayOf(cc))
        // The message/rfc822 type limits the chooser to apps that handle email messages.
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

            // The bridge is added only when a listener is present, and page scripts reach it as
            // window.deeperApp.
            addJavascriptInterface(DeeperAppImpl(preferences, it), DEEPER_APP)
        }
    }

    fun showPage(page: String) {

        // Before setNeringaData runs, reader and listener are both null, so the call does nothing
        // at all.
        val file = reader?.fileFor(page)

        if (file != null && file.exists()) {

            // Loading is posted to the view's message queue so it runs on the UI thread, and the
            // file is read there as well.
            post {
                // The base URL is the reader's root, so relative links and assets resolve against
                // the page folder. No history URL is given.
                loadDataWithBaseURL("file://${reader?.rootPath()}", file.readText(), "text/html", "UTF-8", null)
            }
        } else {
            listener?.onErrorOccurs(page, "file not found!", false)
        }
    }

    companion object {
        const val DEEPER_APP = "deeperApp"
    }
}
