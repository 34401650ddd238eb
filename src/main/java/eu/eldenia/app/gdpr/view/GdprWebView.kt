/*
 * A WebView that enables JavaScript and starts with an empty cache and history. It relays
 * page-load events and JavaScript callbacks to listeners. Load progress, start, finish and errors
 * reach a GdprPageLoadListener through private chrome and view clients. These clients are
 * installed only by setPageLoadListener, so no load events are reported until it is called. The
 * view is itself a GdprJavaScriptInterfaceListener: the bridge object it registers receives the
 * view, and the view forwards each callback to the stored listener. destroy drops listeners and
 * clients before the base teardown.
 */
package eu.eldenia.app.gdpr.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.support.annotation.Keep
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

@Keep
@SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
open class GdprWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr), GdprJavaScriptInterfaceListener {

    private var pageLoadListener: GdprPageLoadListener? = null
    private var javaScriptInterfaceListener: GdprJavaScriptInterfaceListener? = null

    init {
        settings.javaScriptEnabled = true
        clearCache(true)
        clearHistory()
    }

    fun setPageLoadListener(pageLoadListener: GdprPageLoadListener?) {
        this.pageLoadListener = pageLoadListener
        // Each client captures the listener at this moment, so calling this again replaces both
        // clients rather than updating them.
        webChromeClient = GdprChromeClient(this.pageLoadListener)
        webViewClient = GdprWebViewClient(this.pageLoadListener)
    }

    fun setGdprJavaScriptInterfaceListener(listener: GdprJavaScriptInterfaceListener?) {
        this.javaScriptInterfaceListener = listener
        // The bridge holds this view rather than the given listener, so swapping the listener
        // later still routes callbacks through the forwarding methods below.
        addJavascriptInterface(GdprJavaScriptInterface(this), "androidCallback")
    }

    override fun onClickGoBackToApp() {
        javaScriptInterfaceListener?.onClickGoBackToApp()
    }

    override fun enableBackToApp(enabled: Boolean) {
        javaScriptInterfaceListener?.enableBackToApp(enabled)
    }

    /**
     * Clearing the references first stops events raised during teardown from reaching the
     * listeners.
     */
    override fun destroy() {
        javaScriptInterfaceListener = null
        pageLoadListener = null
        webChromeClient = null
        webViewClient = null
        super.destroy()
    }

    private class GdprChromeClient(private val pageLoadListener: GdprPageLoadListener?) : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, progress: Int) {
            super.onProgressChanged(view, progress)
            pageLoadListener?.onPageLoadProgressChanged(progress)
        }
    }

    private class GdprWebViewClient(private val pageLoadListener: GdprPageLoadListener?) : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            pageLoadListener?.onPageLoadStarted()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            pageLoadListener?.onPageLoadFinished()
        }

        /**
         * The base method is not called, and this overload fires for failed subresources as well
         * as the main page.
         */
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            pageLoadListener?.onPageLoadError()
        }
    }
}
