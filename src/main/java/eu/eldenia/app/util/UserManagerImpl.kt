/*
 * Keeps the signed-in user in shared preferences under "keyUser" and completes token logins. login
 * stores a new User with DummyUserId. loginWithToken accepts token data only when the stored
 * user's id is DummyUserId or already equals the token's user id. It then merges the token into
 * that user, starts a firmware download and, when sync is on, a background sync. Any other case is
 * reported to Crashlytics and to the registered login error listener. The context must be the
 * DeeperApplication, which is also cast to FileSyncServiceRef.
 */
package eu.eldenia.app.util

import android.content.Context
import android.content.SharedPreferences

import com.crashlytics.android.Crashlytics

import eu.eldenia.app.DeeperApplication
import eu.eldenia.app.integration.LoginType
import eu.eldenia.app.integration.TokenData
import eu.eldenia.app.integration.User
import eu.eldenia.app.integration.UserManager
import eu.eldenia.common.extensions.get
import eu.eldenia.common.extensions.put
import eu.eldenia.data.network.synchronization.FileSyncServiceRef
import eu.eldenia.data.preferencies.SettingsUtils
import eu.eldenia.data.service.analytics.CrashlyticsTracker
import eu.eldenia.data.sql.session.MetaDataTable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserManagerImpl(private val context: Context, private val preferences: SharedPreferences) : UserManager {
    private var user: User? = null
    private var loginErrorListener: UserManager.LoginErrorListener? = null

    override fun setUser(user: User?) {
        // Writes to preferences first; getUser reads back from preferences on every call, not from
        // the user field.
        preferences.put("keyUser", user)
        this.user = user
    }

    override fun getUser(): User? {
        return preferences.get("keyUser")
    }

    override fun setLoginErrorListener(listener: UserManager.LoginErrorListener?) {
        this.loginErrorListener = listener
    }

    fun getLoginErrorListener(): UserManager.LoginErrorListener? = loginErrorListener

    override fun login(email: String?, userHash: String?, server: String?, loginType: LoginType) {
        setUser(User(DummyUserId, "", email, userHash, server, true, 0L, loginType))
    }

    override fun loginWithToken(loginType: LoginType, tokenData: TokenData?): Boolean {
        // For example, a stored id of DummyUserId with token userId 42 passes, and the copy below
        // sets the id to 42; a stored id of 7 with token userId 42 falls through to the error
        // path.
        if (getUser() != null && (getUser()?.id == tokenData?.userId || getUser()?.id == DummyUserId)) {
            getUser()?.let {
                // Null token fields keep the stored values, except token, which becomes empty, and
                // validTill, which falls back to -1 when both values are null.
                setUser(it.copy(
                        id = tokenData?.userId ?: it.id,
                        token = tokenData?.token ?: "",
                        isValidated = tokenData?.validated ?: it.isValidated,
                        validTill = tokenData?.validTill ?: it.validTill ?: -1L))
            }
            (context as DeeperApplication).downloadFirmware()
            // Sync setup runs in a GlobalScope coroutine, off the caller's thread, and reads the
            // user again after the update above.
            GlobalScope.launch {
                if (SettingsUtils.isSyncEnabled(context)) {
                    // Without token data the metadata table is given user id 0.
                    MetaDataTable.updateUserId(context, tokenData?.userId ?: 0L)
                    (context as FileSyncServiceRef).fileSyncService?.startSync()
                    CrashlyticsTracker.setUser(getUser())
                }
            }
            return true
        }

        // Records both ids and a non-fatal SecurityException before notifying the listener and
        // returning false.
        Crashlytics.setString("current", getUser()?.id.toString())
        Crashlytics.setLong("new", tokenData?.userId ?: 0L)
        Crashlytics.logException(SecurityException("Attempted to add authentication for different user"))

        getLoginErrorListener()?.onLoginError()
        return false
    }

    companion object {
        const val DummyUserId  = -404L
    }
}
