/*
 * Loads the user's agreements page into a GdprWebView created in code, placed in a container, and
 * tracked by a progress bar. The URL is made from the device language and the userToken extra set
 * by createIntent. Back navigation stays blocked until the page enables it through
 * enableBackToApp. A load error enables back and closes the activity at once. onDestroy detaches
 * and destroys the web view.
 */
package eu.eldenia.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.elvishew.xlog.XLog
import com.lanreren.deeper.R
import eu.eldenia.app.gdpr.view.GdprJavaScriptInterfaceListener
import eu.eldenia.app.gdpr.view.GdprPageLoadListener
import eu.eldenia.app.gdpr.view.GdprWebView
import eu.eldenia.data.preferencies.NetworkUrls
import java.util.Locale

class GdprActivity : TrackedActivity(), GdprJavaScriptInterfaceListener, GdprPageLoadListener {
  private var webContainer: FrameLayout? = null
  private var webView: GdprWebView? = null
  private var progressBar: ProgressBar? = null
  /**
   * Back presses are ignored until either enableBackToApp or onPageLoadError sets this.
   */
  private var backEnabled: Boolean = false
  private val urlFormat = "https://agreements.example/#lang=%s;user=%s;channel=android_app"

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_gdpr)
    webContainer = findViewById(R.id.webContainerLayout) as FrameLayout
    // The web view is created with the application context rather than this activity.
    webView = GdprWebView(applicationContext)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // On KitKat and later the cache is bypassed, so each load fetches the page again.
      webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    webContainer?.addView(webView)
    webView?.setPageLoadListener(this)
    webView?.setGdprJavaScriptInterfaceListener(this)

    progressBar = findViewById(R.id.gdprProgressBar) as ProgressBar
    val userId = intent.getStringExtra("userToken")
    // For example, a language of "en" and a token "abc" fill in lang=en;user=abc. A missing extra
    // formats as "null". The result is passed through NetworkUrls.getAgreementsPage.
    webView?.loadUrl(NetworkUrls.getAgreementsPage(this, String.format(urlFormat, Locale.getDefault().language, userId)))
  }

  override fun onPageLoadStarted() {
    progressBar?.visibility = View.VISIBLE
    progressBar?.progress = 0
    XLog.i("GDPR Page load started")
  }

  override fun onPageLoadFinished() {
    progressBar?.visibility = View.GONE
    XLog.i("GDPR Page load Finished")
  }

  override fun onPageLoadProgressChanged(progress: Int) {
    progressBar?.progress = progress
    XLog.i("GDPR Page load progress changed to: $progress%")

  }

  override fun onPageLoadError() {
    // Reuses the finish handler to hide the progress bar, then enables back and closes the screen.
    onPageLoadFinished()
    backEnabled = true
    onClickGoBackToApp()
  }

  override fun onClickGoBackToApp() {
    finish()
  }

  override fun onBackPressed() {
    if (backEnabled) {
      // Otherwise the back press is swallowed with no feedback.
      super.onBackPressed()
    }
  }

  override fun enableBackToApp(enable: Boolean) {
    backEnabled = enable
  }

  override fun onDestroy() {
    // The web view is detached from its container before it is destroyed. The reference is then
    // cleared so that later listener calls find null.
    webContainer?.removeAllViews()
    webView?.destroy()
    webView = null
    super.onDestroy()
  }

  companion object {

    fun createIntent(context: Context, token: String): Intent {
      return Intent(context, GdprActivity::class.java).putExtra("userToken", token)
    }
  }
}
