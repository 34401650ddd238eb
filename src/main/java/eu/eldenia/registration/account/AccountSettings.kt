/*
 * Keeps the user's account state in SharedPreferences: user id, current token, one linked flag for
 * each of providers 1, 2 and 3, the email-verified flag, and profile attributes read and written
 * through UserAttributes. Construction moves an older layout, which held one token key per
 * provider, into the current keys when exactly one distinct old token is stored. getInfo builds an
 * AccountInfoImpl snapshot, and the add and update methods use it to reject token data for a
 * different user id before writing. Adding, removing and signing out all edit the same keys, and
 * removing the only linked provider also clears the id and token.
 */
package eu.eldenia.registration.account

import android.accounts.AccountManager
import android.content.Context
import android.content.SharedPreferences
import android.support.v4.util.SparseArrayCompat
import android.text.TextUtils
import android.util.Patterns

import com.crashlytics.android.Crashlytics
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

import eu.eldenia.app.integration.AccountInfo
import eu.eldenia.registration.network.PersonData
import eu.eldenia.registration.network.TokenData

import java.util.Collections

import org.json.JSONObject

open class AccountSettings(private val mPreferences: SharedPreferences) {

    /**
     * Maps provider numbers 1–3 to the boolean key that marks that provider as linked in the
     * current layout.
     */
    private val mProviderKeys = SparseArrayCompat<String>()

    /**
     * Maps the same provider numbers to the token key of the older layout, which migration
     * deletes.
     */
    private val mLegacyTokenKeys = SparseArrayCompat<String>()

    private var listener: LoginErrorListener? = null

    init {
        mProviderKeys.put(1, "user-deeper")
        mProviderKeys.put(2, "user-facebook")
        mProviderKeys.put(3, "user-google")

        mLegacyTokenKeys.put(1, "NATIVE_ACCOUNT_TOKEN")
        mLegacyTokenKeys.put(2, "FACEBOOK_DEEPER_TOKEN")
        mLegacyTokenKeys.put(3, "GOOGLE_DEEPER_TOKEN")
        // Runs with no token map, so a single old token is migrated under the stored USER_ID.
        migrateLegacyAuthentication(null)
    }

    fun getInfo(): AccountInfoImpl {
        // With no USER_ID the shared absent instance is returned. USER_ID without user-token means
        // only old-layout data exists: the id is reported as legacyAccountId along with the old
        // tokens, and accountId and token stay null.
        if (!mPreferences.contains("USER_ID")) return AccountInfoImpl.absent()
        return if (!mPreferences.contains("user-token")) {
            AccountInfoImpl(
                    accountId = null,
                    token = null,
                    fullName = fullName,
                    email = email,
                    loginType = getLoginType(),
                    legacyAccountId = mPreferences.getLong("USER_ID", -1),
                    legacyTokens = getLegacyTokens()
            )
        } else {
            AccountInfoImpl(
                    accountId = mPreferences.getLong("USER_ID", -1),
                    token = mPreferences.getString("user-token", null),
                    fullName = fullName,
                    email = email,
                    loginType = getLoginType(),
                    legacyAccountId = null,
                    legacyTokens = null
            )
        }
    }

    val email: String?
        get() {
            if (emails.isNotEmpty()) {
                // The first non-blank address, taken in provider order 1, 2, 3.
                return emails[0]
            }
            return null
        }

    val fullName: String?
        get() {
            // Takes the first provider with a first name in the order 1, 3, 2, which differs from
            // the email order, and joins first and last name with one space.
            val builder = StringBuilder()
            if (nativeAttributes.firstName != null) {
                builder.append(nativeAttributes.firstName)
                        .append(" ")
                        .append(nativeAttributes.lastName)
                return builder.toString()
            } else if (googleAttributes.firstName != null) {
                builder.append(googleAttributes.firstName)
                        .append(" ")
                        .append(googleAttributes.lastName)
                return builder.toString()
            } else if (facebookAttributes.firstName != null) {
                builder.append(facebookAttributes.firstName)
                        .append(" ")
                        .append(facebookAttributes.lastName)
                return builder.toString()
            }
            return null
        }

    private fun getLoginType(): Int? {
        // The first provider with a non-blank stored email wins. For example, a blank provider-1
        // email and a set provider-3 email give 3.
        if (!nativeAttributes.email.isNullOrBlank()) {
            return 1
        } else if (!facebookAttributes.email.isNullOrBlank()) {
            return 2
        } else if (!googleAttributes.email.isNullOrBlank()) {
            return 3
        }
        return null
    }

    // Legacy tokens are only reported while a user id is stored without a current token
    private fun getLegacyTokens(): Set<String>? {
        if (!mPreferences.contains("USER_ID")) {
            return null
        } else if (mPreferences.contains("user-token")) {
            return null
        }
        // Null keys are dropped, so the set holds 0–3 entries. The same token stored under two
        // keys counts once.
        return buildTokenSet(
                mPreferences.getString("NATIVE_ACCOUNT_TOKEN", null),
                mPreferences.getString("FACEBOOK_DEEPER_TOKEN", null),
                mPreferences.getString("GOOGLE_DEEPER_TOKEN", null)
        )
    }

    val emails: List<String>
        get() {
            val list: MutableList<String> = ArrayList()
            val nativeEmail = nativeAttributes.email
            if (nativeEmail != null && !nativeEmail.isBlank()) {
                list.add(nativeEmail)
            }
            val facebookEmail = facebookAttributes.email
            if (facebookEmail != null && !facebookEmail.isBlank()) {
                list.add(facebookEmail)
            }
            val googleEmail = googleAttributes.email
            if (googleEmail != null && !googleEmail.isBlank()) {
                list.add(googleEmail)
            }
            return list
        }

    fun setListener(listener: LoginErrorListener) {
        this.listener = listener
    }

    val nativeAttributes: UserAttributes
        get() {
            // Each read reloads from preferences and nothing is cached, so values reflect the
            // latest write.
            return UserAttributes.loadAttributes(mPreferences)
        }

    val facebookAttributes: UserAttributes
        get() {
            return UserAttributes.loadFacebookAttributes(mPreferences)
        }

    val googleAttributes: UserAttributes
        get() {
            return UserAttributes.loadGoogleAttributes(mPreferences)
        }

    var isUserDataSendToMautic: Boolean
        get() {
            return mPreferences.getBoolean("IS_USER_DATA_SEND_TO_MAUTIC", false)
        }
        set(isSend) {
            val editor = mPreferences.edit()
            editor.putBoolean("IS_USER_DATA_SEND_TO_MAUTIC", isSend)
            editor.apply()
        }

    open fun addAuthentication(provider: Int, tokenData: TokenData?): Boolean {
        if (tokenData != null) {
            // A mismatch happens when old-layout data is pending or a different id is stored.
            // Nothing is written, any listener is told, a non-fatal exception is logged and false
            // is returned. Null tokenData writes nothing and still returns true.
            if (!getInfo().matchesUser(tokenData.userId)) {
                with(listener) {
                    this?.onAccountMismatch()
                }
                Crashlytics.setString("current", getInfo().toString())
                Crashlytics.setLong("new", tokenData.userId)
                Crashlytics.logException(SecurityException("Attempted to add authentication for different user"))
                return false
            }
            val editor = mPreferences.edit()
            editor.putLong("USER_ID", tokenData.userId)
                    .putString("user-token", tokenData.token)
                    .putBoolean(mProviderKeys[provider], true)
                    .putBoolean("user-email-verified", tokenData.validated == true)
            editor.apply()
        }
        return true
    }

    fun updateUserInfo(tokenData: TokenData) {
        // Uses the same user check as addAuthentication, but a mismatch is only logged and the
        // listener is not told.
        if (!getInfo().matchesUser(tokenData.userId)) {
            Crashlytics.setString("current", getInfo().toString())
            Crashlytics.setLong("updated", tokenData.userId)
            Crashlytics.logException(SecurityException("User id changed"))
            return
        }
        val editor = mPreferences.edit()
        editor.putBoolean("user-email-verified", tokenData.validated == true)
        editor.apply()
    }

    fun hasAuthentication(provider: Int): Boolean {
        // A provider counts as linked if either its current flag is set or an old-layout token is
        // still stored for it.
        return (mPreferences.getBoolean(mProviderKeys[provider], false)
                || mPreferences.contains(mLegacyTokenKeys[provider]))
    }

    fun hasVerifiedEmail(): Boolean {
        // Old-layout data also counts: the VERIFIED flag or a stored provider-2 or provider-3
        // token is taken as a verified email.
        return (mPreferences.getBoolean("user-email-verified", false)
                || mPreferences.getBoolean("VERIFIED", false)
                || mPreferences.contains("GOOGLE_DEEPER_TOKEN")
                || mPreferences.contains("FACEBOOK_DEEPER_TOKEN"))
    }

    fun removeAuthentication(provider: Int, tokens: Map<String, Long>?) {
        // With old-layout data pending, the provider's attributes and old token are removed and
        // migration is retried with the given map. If one token then remains and is in the map, it
        // becomes current under the mapped id. If it is not in the map, the user is signed out.
        if (getLegacyTokens() != null) {
            val editor = mPreferences.edit()
            clearAttributes(editor, provider)
            editor.remove(mLegacyTokenKeys[provider])
            editor.apply()
            migrateLegacyAuthentication(tokens)
            return
        }
        val editor = mPreferences.edit()
        // Counted before the flag is removed, so if this was the only linked provider the id,
        // token and verified flag are removed too.
        val singleLogin = hasSingleAuthentication()
        editor.remove(mProviderKeys[provider])
        if (singleLogin) {
            editor.remove("USER_ID")
                    .remove("user-token")
                    .remove("user-email-verified")
        }
        clearAttributes(editor, provider)
        editor.apply()
    }

    fun signOut() {
        val editor = mPreferences.edit()
        editor.remove("USER_ID")
                .remove("user-token")
                .remove(mProviderKeys[1])
                .remove(mProviderKeys[2])
                .remove(mProviderKeys[3])
        UserAttributes.clearAttributes(editor)
        UserAttributes.clearFacebookAttributes(editor)
        UserAttributes.clearGoogleAttributes(editor)
        editor.apply()
    }

    fun saveNativeAttributes(personData: PersonData) {
        UserAttributes.saveProfile(mPreferences, personData)
    }

    fun saveFacebookAttributes(fbData: JSONObject) {
        UserAttributes.saveFacebookData(mPreferences, fbData)
    }

    fun saveGoogleAttributes(account: GoogleSignInAccount) {
        UserAttributes.saveGoogleAccount(mPreferences, account)
    }

    fun getLegacyTokenProviders(legacyToken: String): String {
        var providers = ""
        for (i in 0 until mLegacyTokenKeys.size()) {
            // Appends a label for every old-layout key whose stored token equals the given one. A
            // token under keys 1 and 3 gives "dpgl", and no match gives "??".
            if (TextUtils.equals(mPreferences.getString(mLegacyTokenKeys.valueAt(i), null), legacyToken)) {
                providers += providerLabel(mLegacyTokenKeys.keyAt(i))
            }
        }
        return if (providers.isNotEmpty()) providers else "??"
    }

    ////////////////////////////// Authentication utils /////////////////////////////////////////

    private fun providerLabel(provider: Int): String {
        // Numbers outside 1–3 get "?" plus the number, so 5 gives "?5".
        return when (provider) {
            1 -> "dp"
            2 -> "fb"
            3 -> "gl"
            else -> "?$provider"
        }
    }

    private fun hasSingleAuthentication(): Boolean {
        // Counts through hasAuthentication, so old tokens count as well. Returns true only when
        // exactly one provider is linked.
        var count = 0
        if (hasAuthentication(1)) {
            count++
        }
        if (hasAuthentication(2)) {
            count++
        }
        if (hasAuthentication(3)) {
            count++
        }
        return count == 1
    }

    private fun clearAttributes(editor: SharedPreferences.Editor, provider: Int) {
        // Any other provider number clears nothing.
        when (provider) {
            1 -> UserAttributes.clearAttributes(editor)
            2 -> UserAttributes.clearFacebookAttributes(editor)
            3 -> UserAttributes.clearGoogleAttributes(editor)
        }
    }

    /**
     * Moves a single legacy token and its user id to the current authentication keys.
     *
     * @param tokens active tokens with ids
     */
    private fun migrateLegacyAuthentication(tokens: Map<String, Long>?) {
        val editor = mPreferences.edit()
        // PASSWORD is removed on every call, even when there is nothing to migrate.
        editor.remove("PASSWORD")
        editor.apply()
        // Migration needs USER_ID without user-token and exactly one distinct old token. With two
        // different tokens nothing moves until removeAuthentication leaves one.
        val legacyTokens = getLegacyTokens() ?: return
        if (legacyTokens.size != 1) {
            return
        }
        val accessToken = legacyTokens.iterator().next()
        val legacyAccountId: Long?
        if (tokens == null) {
            // Without a map the stored id is kept. With a map the token's mapped id is used, so
            // {"abc": 42} and token "abc" give 42.
            legacyAccountId = mPreferences.getLong("USER_ID", -1)
        } else {
            legacyAccountId = tokens[accessToken]
            if (legacyAccountId == null) {
                // Token not among the given ones
                signOut()
                return
            }
        }
        val fromNative = mPreferences.getString("NATIVE_ACCOUNT_TOKEN", null) != null
        val fromFacebook = mPreferences.getString("FACEBOOK_DEEPER_TOKEN", null) != null
        val fromGms = mPreferences.getString("GOOGLE_DEEPER_TOKEN", null) != null
        // A provider-2 or provider-3 token implies a verified email, the same rule
        // hasVerifiedEmail applies.
        val verified = mPreferences.getBoolean("VERIFIED", false) ||
                fromFacebook ||
                fromGms
        if (legacyAccountId == null) {
            return
        }
        val editor2 = mPreferences.edit()
        // Sets the linked flag for each provider that held the token, then deletes the old keys so
        // getLegacyTokens returns null afterwards.
        editor2.putLong("USER_ID", legacyAccountId)
                .putString("user-token", accessToken)
                .putBoolean("user-deeper", fromNative)
                .putBoolean("user-facebook", fromFacebook)
                .putBoolean("user-google", fromGms)
                .putBoolean("user-email-verified", verified)
                .remove("NATIVE_ACCOUNT_TOKEN")
                .remove("FACEBOOK_DEEPER_TOKEN")
                .remove("GOOGLE_DEEPER_TOKEN")
                .remove("VERIFIED")
        editor2.apply()
    }

    interface LoginErrorListener {
        fun onAccountMismatch()
    }

    class AccountInfoImpl(
            private val accountId: Long?,
            private val token: String?,
            private val fullName: String?,
            private val email: String?,
            private val loginType: Int?,
            val legacyAccountId: Long?,
            val legacyTokens: Set<String>?
    ) : AccountInfo {
        override fun getAccountId() = accountId
        override fun getToken() = token
        override fun getFullName() = fullName
        override fun getEmail() = email
        override fun getLoginType() = loginType

        override fun isAbsent(): Boolean {
            // Absent only when neither a current nor a legacy id is set, as in ABSENT.
            return accountId == null && legacyAccountId == null
        }

        fun matchesUser(otherAccountId: Long): Boolean {
            // True only with no legacy id, and when no current id is stored or it equals the given
            // one. A stored 7 matches 7 but not 8.
            return (legacyAccountId == null && (accountId == null || accountId == otherAccountId))
        }

        override fun toString(): String {
            // Returns the current id as text, or else "/" followed by the legacy id, such as
            // "/12".
            return accountId?.toString() ?: "/$legacyAccountId"
        }

        companion object {

            private val ABSENT = AccountInfoImpl(
                    accountId = null,
                    token = null,
                    fullName = null,
                    email = null,
                    loginType = null,
                    legacyAccountId = null,
                    legacyTokens = null
            )

            fun absent(): AccountInfoImpl {
                return ABSENT
            }

            /**
             * Collects device account names that match the email pattern. Accounts of type
             * "com.google" are inserted at the front in their own order and all others are
             * appended. The first such address is returned, or null when none match.
             */
            fun findAccountEmail(context: Context): String? {
                val emailList: MutableList<String> = ArrayList()
                val emailPattern = Patterns.EMAIL_ADDRESS
                val accountManager = AccountManager.get(context)
                val accounts = accountManager.accounts
                var googleEmail = 0
                for (account in accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        if (account.type == "com.google") {
                            emailList.add(googleEmail++, account.name)
                        } else {
                            emailList.add(account.name)
                        }
                    }
                }
                return if (emailList.size == 0) null else emailList[0]
            }
        }

    }

    companion object {

        private fun buildTokenSet(vararg tokens: String?): Set<String> {
            val set: MutableSet<String> = HashSet()
            for (token in tokens) {
                if (token != null) {
                    set.add(token)
                }
            }
            // Callers get a read-only view of the set.
            return Collections.unmodifiableSet(set)
        }
    }
}
