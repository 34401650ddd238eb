/*
 * Shows onboarding content in a NeringaWebView created in code and added to a container, starting
 * with the contentTag extra. An OnBoardingListener routes page events back to this activity:
 * showPage2 loads new content into the same view, and hidePage2 closes the activity. Before the
 * first page is shown, the listener receives the connected, previous and last device values from
 * preferences. When the backBtnTag extra is true, back presses show a toast instead of leaving.
 */
package eu.eldenia.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.FrameLayout
import android.widget.Toast
import com.lanreren.deeper.R
import eu.eldenia.app.onboarding.PreferencesManager
import eu.eldenia.app.onboarding.webview.NeringaWebView

class OnBoardingActivity : AppCompatActivity(), OnBoardingListener.ShowPageListener {

  private lateinit var webView: NeringaWebView
  private var backBtnDisabled: Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_neringa)

    val content = intent.getStringExtra("contentTag")
    // The page language is always English; the passed language extra is not used
    val lang = "en"
    // This defaults to false, so back works unless the caller disables it.
    backBtnDisabled = intent.getBooleanExtra("backBtnTag", false)
    val prefs = PreferencesManager.getPreferences(this)
    val listener = OnBoardingListener(this, prefs, lang)
    webView = NeringaWebView(applicationContext)
    webView.setNeringaData(listener, lang, prefs)
    val container = findViewById(R.id.container) as FrameLayout
    container.addView(webView)
    // All three values are read from preferences and set on the listener before showPage runs; a
    // missing key gives null.
    listener.setConnectedDeeper(PreferencesManager.getPreferences(applicationContext).getString("deeper.connected", null))
    listener.setPrevConnectedDeeper(PreferencesManager.getPreferences(applicationContext).getString("deeper.previous", null))
    listener.setLastConnectedDeeper(PreferencesManager.getPreferences(applicationContext).getString("deeper.last", null))
    webView.showPage(content)
  }

  override fun onBackPressed() {
    if (!backBtnDisabled) {
      super.onBackPressed()
    } else {
      // This toast is the only response to back while back is disabled.
      Toast.makeText(applicationContext, R.string.not_allowd, Toast.LENGTH_SHORT).show()
    }
  }

  override fun hidePage2() {
    finish()
  }

  override fun showPage2(html: String) {
    webView.showPage(html)
  }

  companion object {

    fun createIntent(context: Context, content: String, language: String,
      disableBackButton: Boolean): Intent {
      return Intent(context, OnBoardingActivity::class.java)
          .putExtra("contentTag", content)
          .putExtra("languageTag", language)
          .putExtra("backBtnTag", disableBackButton)
    }
  }
}
