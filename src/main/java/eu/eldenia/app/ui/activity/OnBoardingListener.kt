/*
 * Adapts page events from the onboarding web content to a ShowPageListener. It also holds three
 * device values that the content can read and change. Show and hide requests pass straight to the
 * listener. An error is reported to Crashlytics under a name built from the stored rev, the
 * language and the page, and the page is then hidden.
 */
package eu.eldenia.app.ui.activity

import android.content.SharedPreferences
import com.crashlytics.android.Crashlytics
import eu.eldenia.app.onboarding.deeperObj.PageListener

class OnBoardingListener(private val listener: ShowPageListener,
  private val prefs: SharedPreferences,
  private val language: String) : PageListener {

  /**
   * These three fields start as null, and the only thing that changes them is their setters.
   */
  private var connected: String? = null
  private var prevConnected: String? = null
  private var lastConnected: String? = null

  override fun getConnectedDeeper() = connected
  override fun setConnectedDeeper(deeper: String?) { connected = deeper }
  override fun getPrevConnectedDeeper() = prevConnected
  override fun setPrevConnectedDeeper(deeper: String?) { prevConnected = deeper }
  override fun getLastConnectedDeeper() = lastConnected
  override fun setLastConnectedDeeper(deeper: String?) { lastConnected = deeper }


  fun getPrefs(): SharedPreferences {
    return prefs
  }

  /**
   * Property writes are accepted and discarded.
   */
  override fun set(propertyName: String, value: String?) {
  }

  override fun hidePage() {
    listener.hidePage2()
  }

  override fun onErrorOccurs(pageName: String, reason: String?, isEntry: Boolean) {

    // A missing rev yields "null" inside the exception name.
    val rev = prefs.getString("rev", null)
    if (isEntry) {
      Crashlytics.setString("ENTRY_TAG", reason)
      // For example, with rev "7" and language "en", an entry error is logged as
      // neringa.page.1.0.7.en.entry.
      Crashlytics.logException(Exception("neringa.page.1.0.$rev.$language.entry"))
    } else {
      Crashlytics.setString("PAGE_TAG", reason)
      Crashlytics.logException(Exception("neringa.page.1.0.$rev.$language.$pageName"))
    }
    // Every error ends by hiding the page. In OnBoardingActivity, this closes the screen.
    hidePage()
  }

  override fun showPage(page: String) {
    listener.showPage2(page)
  }

  interface ShowPageListener {
    fun showPage2(page: String)
    fun hidePage2()
  }

}
