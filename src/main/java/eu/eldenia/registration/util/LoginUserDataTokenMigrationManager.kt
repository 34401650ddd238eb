/*
 * Moves a signed-in user stored under older SharedPreferences keys into UserManager, and does this
 * work only until a finished flag is stored. migrateUserLoginData checks that flag, asks
 * getOldAppUserAttributes for the stored data selected by a saved provider number, builds a User
 * from it, and then sets the flag whether or not a user was found. Each loader reads a shared
 * token key first and falls back to a provider-specific token key. With no token, the loader
 * returns null and nothing is migrated.
 */
package eu.eldenia.registration.util

import android.content.SharedPreferences

import eu.eldenia.app.integration.LoginType
import eu.eldenia.app.integration.User
import eu.eldenia.app.integration.UserManager
import eu.eldenia.registration.account.OldAppUserAttributes

class LoginUserDataTokenMigrationManager(private val userPreferences: SharedPreferences,
                                         private val userManager: UserManager) {

    fun migrateUserLoginData() {
        // A missing flag reads as false, so the first call does the migration.
        val isLoginMigrationFinished = userPreferences.getBoolean(KEY_IS_LOGIN_MIGRATION_FINISHED, false)
        if (!isLoginMigrationFinished) {
            getOldAppUserAttributes()?.let {
                // The display name joins the first and last name with a single space.
                val user = User(it.id, it.token, it.email, "${it.firstName} ${it.lastName}",
                        it.imgUrl, it.isValidated, -1L, it.loginType)
                userManager.setUser(user)
            }
            // The flag is set even when no old user was found, so later calls do nothing; apply
            // updates the in-memory preferences at once and writes to disk asynchronously.
            userPreferences.edit().putBoolean(KEY_IS_LOGIN_MIGRATION_FINISHED, true).apply()
        }
    }

    private fun getOldAppUserAttributes(): OldAppUserAttributes? {
        // A missing provider reads as -1, which matches no case and yields null; for example, a
        // stored 3 selects loadGoogle.
        when (userPreferences.getInt(AUTH_PROVIDER, -1)) {
            AUTH_PROVIDER_DEEPER -> return loadNative()
            AUTH_PROVIDER_FB -> return loadFacebook()
            AUTH_PROVIDER_GOOGLE -> return loadGoogle()
        }
        return null
    }

    private fun loadNative(): OldAppUserAttributes? {
        val nonLoginUserDeeperToken = userPreferences.getString(KEY_USER_TOKEN, null)
        // The KEY_USER_TOKEN value wins; NATIVE_ACCOUNT_TOKEN is read only when it is absent,
        // whatever the variable names suggest.
        val loginUserDeeperToken = nonLoginUserDeeperToken ?: userPreferences.getString(NATIVE_ACCOUNT_TOKEN, null)
        return loginUserDeeperToken?.let {
            // A missing user id becomes -1 and a missing verified flag becomes false; no image URL
            // is passed here, unlike in the two social loaders.
            return OldAppUserAttributes(id = userPreferences.getLong(USER_ID, -1),
                    email = userPreferences.getString(EMAIL, null),
                    firstName = userPreferences.getString(FIRST_NAME, null),
                    lastName = userPreferences.getString(LAST_NAME, null),
                    token = loginUserDeeperToken,
                    loginType = LoginType.NATIVE,
                    isValidated = userPreferences.getBoolean(KEY_USER_EMAIL_VERIFIED, false))
        }
    }

    private fun loadFacebook(): OldAppUserAttributes? {
        val loginUserDeeperToken = userPreferences.getString(KEY_USER_TOKEN, null)
        // KEY_USER_TOKEN again takes priority, with FACEBOOK_DEEPER_TOKEN as the fallback; with
        // neither, the function reaches the null return below.
        val nonLoginUserDeeperToken = loginUserDeeperToken ?: userPreferences.getString(FACEBOOK_DEEPER_TOKEN, null)
        nonLoginUserDeeperToken?.let {
            // Email, names and picture come from Facebook-specific keys, while the id shares
            // USER_ID; isValidated is not passed here.
            return OldAppUserAttributes(id = userPreferences.getLong(USER_ID, -1),
                    email = userPreferences.getString(FACEBOOK_EMAIL, null),
                    firstName = userPreferences.getString(FACEBOOK_FIRST_NAME, null),
                    lastName = userPreferences.getString(FACEBOOK_LAST_NAME, null),
                    token = nonLoginUserDeeperToken,
                    loginType = LoginType.FACEBOOK,
                    imgUrl = userPreferences.getString(FACEBOOK_IMG_URL, null))
        }
        return null
    }

    private fun loadGoogle(): OldAppUserAttributes? {
        val loginUserDeeperToken = userPreferences.getString(KEY_USER_TOKEN, null)
        // Same fallback order as loadFacebook, with GOOGLE_DEEPER_TOKEN as the second choice.
        val nonLoginUserDeeperToken = loginUserDeeperToken ?: userPreferences.getString(GOOGLE_DEEPER_TOKEN, null)
        nonLoginUserDeeperToken?.let {
            return OldAppUserAttributes(id = userPreferences.getLong(USER_ID, -1),
                    email = userPreferences.getString(GOOGLE_EMAIL, null),
                    firstName = userPreferences.getString(GOOGLE_FIRST_NAME, null),
                    lastName = userPreferences.getString(GOOGLE_LAST_NAME, null),
                    token = nonLoginUserDeeperToken,
                    loginType = LoginType.GOOGLE,
                    imgUrl = userPreferences.getString(GOOGLE_IMG_URL, null))
        }
        return null
    }

    companion object {
        /**
         * A stored true under this key stops migrateUserLoginData from repeating.
         */
        private const val KEY_IS_LOGIN_MIGRATION_FINISHED = "KEY_IS_LOGIN_MIGRATION_FINISHED"

        private const val AUTH_PROVIDER = "AUTH_PROVIDER"
        /**
         * Values stored under AUTH_PROVIDER; each one selects a loader in getOldAppUserAttributes.
         */
        private const val AUTH_PROVIDER_DEEPER = 1
        private const val AUTH_PROVIDER_FB = 2
        private const val AUTH_PROVIDER_GOOGLE = 3

        /**
         * Token key shared by all three loaders and checked before each provider's own token key.
         */
        private const val KEY_USER_TOKEN = "user-token"
        private const val USER_ID = "USER_ID"

        //native
        private const val NATIVE_ACCOUNT_TOKEN = "NATIVE_ACCOUNT_TOKEN"
        private const val FIRST_NAME = "FIST_NAME"
        private const val LAST_NAME = "LAST_NAME"
        private const val KEY_USER_EMAIL_VERIFIED = "user-email-verified"
        private const val EMAIL = "EMAIL"


        //facebook
        private const val FACEBOOK_DEEPER_TOKEN = "FACEBOOK_DEEPER_TOKEN"
        private const val FACEBOOK_EMAIL = "FACEBOOK_EMAIL"
        private const val FACEBOOK_FIRST_NAME = "FACEBOOK_FIRST_NAME"
        private const val FACEBOOK_LAST_NAME = "FACEBOOK_LAST_NAME"
        private const val FACEBOOK_IMG_URL = "FACEBOOK_IMG_URL"

        //google
        private const val GOOGLE_DEEPER_TOKEN = "GOOGLE_DEEPER_TOKEN"
        private const val GOOGLE_EMAIL = "GOOGLE_EMAIL"
        private const val GOOGLE_FIRST_NAME = "GOOGLE_FIRST_NAME"
        private const val GOOGLE_LAST_NAME = "GOOGLE_LAST_NAME"
        private const val GOOGLE_IMG_URL = "GOOGLE_IMG_URL"
    }
}
