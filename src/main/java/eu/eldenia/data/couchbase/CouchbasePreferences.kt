/*
 * Persists sync credentials and the time of the last credential sync in a private
 * SharedPreferences file, opened from the application context. getUser returns a user only when
 * url, username and password are all stored. saveUser and clearUser write or remove all three
 * together, asynchronously via apply. isUserSyncStale checks the stored time against a ten-day
 * window.
 */
package eu.eldenia.data.couchbase

import android.content.Context
import android.content.SharedPreferences
import eu.eldenia.data.couchbase.entity.CouchbaseUser
import java.util.concurrent.TimeUnit

class CouchbasePreferences(context: Context) {

  companion object {
    private val credentialTtlMillis = TimeUnit.DAYS.toMillis(10)
  }

  private val prefs = openPrefs(context)

  private fun openPrefs(context: Context): SharedPreferences {
    return context.applicationContext.getSharedPreferences("couchbase_prefs", Context.MODE_PRIVATE)
  }

  fun getUser(): CouchbaseUser? {
    val url = prefs.getString("url", null)
    if (url != null) {
      val user = prefs.getString("username", null)
      val pw = prefs.getString("password", null)
      if (user != null && pw != null) {
        return CouchbaseUser(url, user, pw)
      }
    }
    return null
  }

  // the name DeeperApplication reads the sync credentials by
  fun getCouchbaseUser() = getUser()

  fun saveUser(couchbaseUser: CouchbaseUser) {
    prefs.edit().putString("url", couchbaseUser.url)
        .putString("username", couchbaseUser.user)
        .putString("password", couchbaseUser.password)
        .apply()
  }

  fun clearUser() {
    prefs.edit().remove("url")
        .remove("username")
        .remove("password")
        .apply()
  }

  fun getLastUserCredentialSync(): Long {
    // -1 means no sync has been recorded, which makes isUserSyncStale return true.
    return prefs.getLong("lastUserCredentialSync", -1)
  }

  fun setLastUserCredentialSync(time: Long) {
    prefs.edit().putLong("lastUserCredentialSync", time).apply()
  }

  fun isUserSyncStale(): Boolean {
    val currentTime = System.currentTimeMillis()
    val lastSyncTime = getLastUserCredentialSync()
    // Example: a sync 11 days ago is 950,400,000 ms old, which is above the 864,000,000 ms limit,
    // so it counts as stale.
    return currentTime - lastSyncTime > credentialTtlMillis
  }

}
