/*
 * Persists user profile fields in SharedPreferences for three sign-in sources, each under its own
 * key group, and rebuilds them as UserAttributes objects. Each save method writes one group plus a
 * shared AUTH_PROVIDER number naming that source, and commits with apply. Each load method reads
 * one group back and yields null for any key that was never written. The clear methods only queue
 * removals on an editor the caller supplies, so nothing changes until the caller applies or
 * commits it.
 */
package eu.eldenia.registration.account

import android.content.SharedPreferences
import com.crashlytics.android.Crashlytics
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import eu.eldenia.registration.network.PersonData
import org.json.JSONException
import org.json.JSONObject

/**
 * Plain holder of profile values; every field may be null, and imageUrl stays null unless a caller
 * passes one.
 */
open class UserAttributes(val email: String?,
                          val firstName: String?,
                          val lastName: String?,
                          val imageUrl: String? = null) {

    /**
     * The key strings and provider numbers are what gets stored on disk, so changing a value
     * leaves earlier saved data unreadable under the new key.
     */
    companion object {
        private const val EMAIL = "EMAIL"
        private const val FIST_NAME = "FIST_NAME"
        private const val LAST_NAME = "LAST_NAME"
        private const val AUTH_PROVIDER = "AUTH_PROVIDER"

        private const val GOOGLE_EMAIL = "GOOGLE_EMAIL"
        private const val GOOGLE_FIRST_NAME = "GOOGLE_FIRST_NAME"
        private const val GOOGLE_LAST_NAME = "GOOGLE_LAST_NAME"
        private const val GOOGLE_IMG_URL = "GOOGLE_IMG_URL"

        private const val FACEBOOK_ID = "FACEBOOK_ID"
        private const val FACEBOOK_EMAIL = "FACEBOOK_EMAIL"
        private const val FACEBOOK_FIRST_NAME = "FACEBOOK_FIRST_NAME"
        private const val FACEBOOK_LAST_NAME = "FACEBOOK_LAST_NAME"
        private const val FACEBOOK_FULL_NAME = "FACEBOOK_FULL_NAME"
        private const val FACEBOOK_GENDER = "FACEBOOK_GENDER"
        private const val FACEBOOK_IMG_URL = "FACEBOOK_IMG_URL"

        // Values stored under AUTH_PROVIDER
        private const val PROVIDER_DEEPER = 1
        private const val PROVIDER_FACEBOOK = 2
        private const val PROVIDER_GOOGLE = 3

        /**
         * Reads the backend group only; that group has no image key, so imageUrl is always null
         * here.
         */
        fun loadAttributes(prefs: SharedPreferences): UserAttributes {
            return UserAttributes(
                    prefs.getString(EMAIL, null),
                    prefs.getString(FIST_NAME, null),
                    prefs.getString(LAST_NAME, null)
            )
        }

        /**
         * Stores name as the first name and familyName as the last name, and marks the provider as
         * PROVIDER_DEEPER.
         */
        fun saveProfile(prefs: SharedPreferences, personData: PersonData) {
            prefs.edit()
                    .putString(UserAttributes.EMAIL, personData.email)
                    .putString(UserAttributes.FIST_NAME, personData.name)
                    .putString(UserAttributes.LAST_NAME, personData.familyName)
                    .putInt(UserAttributes.AUTH_PROVIDER, UserAttributes.PROVIDER_DEEPER)
                    .apply()
        }

        fun loadGoogleAttributes(prefs: SharedPreferences): UserAttributes {
            return UserAttributes(
                    prefs.getString(UserAttributes.GOOGLE_EMAIL, null),
                    prefs.getString(UserAttributes.GOOGLE_FIRST_NAME, null),
                    prefs.getString(UserAttributes.GOOGLE_LAST_NAME, null),
                    prefs.getString(UserAttributes.GOOGLE_IMG_URL, null)
            )
        }

        /**
         * A missing photo URL is stored as null, so loadGoogleAttributes then returns a null
         * imageUrl.
         */
        fun saveGoogleAccount(prefs: SharedPreferences, account: GoogleSignInAccount) {
            prefs
                    .edit()
                    .putString(GOOGLE_EMAIL, account.email)
                    .putString(GOOGLE_FIRST_NAME, account.givenName)
                    .putString(GOOGLE_LAST_NAME, account.familyName)
                    .putString(GOOGLE_IMG_URL, account.photoUrl?.toString())
                    .putInt(AUTH_PROVIDER, PROVIDER_GOOGLE)
                    .apply()
        }

        /**
         * Reads four of the seven Facebook keys; id, full name and gender are stored but not
         * loaded here.
         */
        fun loadFacebookAttributes(prefs: SharedPreferences): UserAttributes {
            return UserAttributes(
                    prefs.getString(UserAttributes.FACEBOOK_EMAIL, null),
                    prefs.getString(UserAttributes.FACEBOOK_FIRST_NAME, null),
                    prefs.getString(UserAttributes.FACEBOOK_LAST_NAME, null),
                    prefs.getString(UserAttributes.FACEBOOK_IMG_URL, null)
            )
        }

        fun saveFacebookData(prefs: SharedPreferences, fbData: JSONObject) {
            // Read outside the try because optString returns an empty string rather than throwing
            // when email is absent.
            val fbEmail = fbData.optString("email")
            try {
                // getString throws JSONException if id, first_name, last_name or name is missing,
                // and the throw comes before apply, so no Facebook key and no provider value is
                // written.
                val fbId = fbData.getString("id")
                prefs
                        .edit()
                        .putString(FACEBOOK_ID, fbId)
                        .putString(FACEBOOK_EMAIL, fbEmail)
                        .putString(FACEBOOK_FIRST_NAME, fbData.getString("first_name"))
                        .putString(FACEBOOK_LAST_NAME, fbData.getString("last_name"))
                        .putString(FACEBOOK_FULL_NAME, fbData.getString("name"))
                        .putString(FACEBOOK_GENDER, fbData.optString("gender"))
                        .putString(FACEBOOK_IMG_URL, buildPictureUrl(fbId))
                        .putInt(AUTH_PROVIDER, PROVIDER_FACEBOOK)
                        .apply()
            } catch (e: JSONException) {
                // The failure is only logged, and callers get no signal that nothing was saved.
                Crashlytics.logException(e)
            }
        }

        /**
         * For id 123 this gives the Graph API picture path for 123 with type=large.
         */
        private fun buildPictureUrl(id: String): String {
            return "https://graph.facebook.com/$id/picture?type=large"
        }

        /**
         * Also removes AUTH_PROVIDER, even when another provider wrote it last.
         */
        fun clearAttributes(editor: SharedPreferences.Editor) {
            editor
                    .remove(EMAIL)
                    .remove(FIST_NAME)
                    .remove(LAST_NAME)
                    .remove(AUTH_PROVIDER)
        }

        /**
         * Removes the shared AUTH_PROVIDER too; the caller must still apply or commit the editor.
         */
        fun clearGoogleAttributes(editor: SharedPreferences.Editor) {
            editor
                    .remove(GOOGLE_EMAIL)
                    .remove(GOOGLE_FIRST_NAME)
                    .remove(GOOGLE_LAST_NAME)
                    .remove(GOOGLE_IMG_URL)
                    .remove(AUTH_PROVIDER)
        }

        /**
         * Removes all seven Facebook keys, including the ones loadFacebookAttributes never reads,
         * plus AUTH_PROVIDER.
         */
        fun clearFacebookAttributes(editor: SharedPreferences.Editor) {
            editor
                    .remove(FACEBOOK_ID)
                    .remove(FACEBOOK_EMAIL)
                    .remove(FACEBOOK_FIRST_NAME)
                    .remove(FACEBOOK_LAST_NAME)
                    .remove(FACEBOOK_FULL_NAME)
                    .remove(FACEBOOK_GENDER)
                    .remove(FACEBOOK_IMG_URL)
                    .remove(AUTH_PROVIDER)
        }
    }
}
