/*
 * Runs sign-in through Facebook, Google or the backend and sends the returned token data either to
 * email verification or to a finished result. The social login callbacks record the provider in
 * loginType and then start a backend request. The overridden onDataReceived and onBackendError
 * handle the outcome, and both branch on that recorded provider. setContentView must run before
 * any click, callback or activity result, because it creates the two account components that the
 * other methods use directly. loginType survives activity recreation through the saved instance
 * state.
 */
package eu.eldenia.registration.ui.activity.base

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.AppCompatImageView
import android.text.method.SingleLineTransformationMethod
import android.view.View

import com.crashlytics.android.Crashlytics
import com.facebook.AccessToken
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

import eu.eldenia.app.integration.LoginType
import eu.eldenia.app.integration.TokenData
import eu.eldenia.registration.OnLoginListener
import eu.eldenia.registration.R
import eu.eldenia.registration.account.FacebookAccountComponent
import eu.eldenia.registration.account.GoogleAccountComponent
import eu.eldenia.registration.network.ExternalAuthentication
import eu.eldenia.registration.network.UserBackendError
import eu.eldenia.registration.ui.activity.EmailVerificationActivity
import eu.eldenia.registration.ui.activity.RegisterActivity
import eu.eldenia.registration.util.AsteriskPasswordTransformationMethod
import eu.eldenia.registration.util.LanguageUtils

open class AuthenticationActivity : AccountSetupActivity<TokenData>(), FacebookAccountComponent.Listener,
        GoogleAccountComponent.Listener {

    protected lateinit var mFacebookAccountComponent: FacebookAccountComponent
    protected lateinit var mGoogleAccountComponent: GoogleAccountComponent
    protected var loginType: LoginType? = null
    private var isPasswordVisible = false
    private val transformation = AsteriskPasswordTransformationMethod()

    /**
     * Reports busy while the superclass or either social component has a request in flight; the
     * click handlers use this to ignore repeated taps.
     */
    public override fun isExecutingNetworkRequest(): Boolean {
        return super.isExecutingNetworkRequest() || mFacebookAccountComponent.isExecutingNetworkRequest || mGoogleAccountComponent.isExecutingNetworkRequest
    }

    /**
     * The components are created only once a layout is set, not in onCreate. When the default
     * language is Chinese the social buttons are hidden; otherwise the Google button is set up.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        val loginButton = findViewById<LoginButton>(R.id.fbLogin)
        mGoogleAccountComponent = GoogleAccountComponent(this@AuthenticationActivity, this@AuthenticationActivity)
        mFacebookAccountComponent = FacebookAccountComponent(this@AuthenticationActivity, this@AuthenticationActivity, loginButton, dispatcher)
        if (LanguageUtils.isDefaultLanguageChinese()) {
            hideFacebookAndGoogleButtons()
        } else {
            setupGooglePlusButton()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Reads -1 when no type was saved, because onSaveInstanceState writes the key only for a
        // non-null loginType.
        loginType = LoginType.fromValue(savedInstanceState.getInt("loginType", -1))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (loginType != null) {
            outState.putInt("loginType", loginType!!.value)
        }
    }

    /**
     * Every result goes to both social components and then to the superclass, whatever the request
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mFacebookAccountComponent.onActivityResult(requestCode, resultCode, data)
        mGoogleAccountComponent.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onClickLoginWithFacebook(signInFacebookBtn: View) {
        if (isExecutingNetworkRequest()) return
        mFacebookAccountComponent.login()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onClickLoginWithGoogle(signInGoogleBtn: View) {
        if (isExecutingNetworkRequest()) return
        mGoogleAccountComponent.login()
    }

    /**
     * A null account is dropped silently: no request starts and no error is shown. Otherwise the
     * Google ID token is wrapped and sent to the backend.
     */
    override fun onGoogleSignInSuccess(account: GoogleSignInAccount?) {
        if (account != null) {
            loginType = LoginType.GOOGLE
            val accessToken = ExternalAuthentication(account.idToken)
            startNetworkRequest(mUserBackend.googleLogin(accessToken))
        }
    }

    override fun onFacebookSignInSuccess(accessToken: AccessToken) {
        loginType = LoginType.FACEBOOK
        val token = ExternalAuthentication(accessToken.token)
        startNetworkRequest(mUserBackend.facebookLogin(token))
    }

    /**
     * validateUserData rejects a userId of -1 and shows the error itself. For an unvalidated
     * account the authentication is stored, and verification starts only when the user has an
     * email and addAuthentication returned true; otherwise the activity stays open. A validated
     * account stores the authentication and finishes with result code 2, the same code onClickSkip
     * uses.
     */
    override fun onDataReceived(data: TokenData?) {
        if (!validateUserData(data)) return
        if (data != null) {
            (application as OnLoginListener).onLogin()
            if (!data.validated) {
                val email = userManager.user?.email
                var emailWasSaved: Boolean? = null
                if (loginType != null) {
                    emailWasSaved = userManager.addAuthentication(loginType!!, data)
                }
                if (email != null && emailWasSaved == true) startRegistrationStep(EmailVerificationActivity.createIntent(this))
            } else {
                if (loginType != null) {
                    userManager.addAuthentication(loginType!!, data)
                }
                setResult(2)
                finish()
            }
        }
    }

    override fun onGoogleSignInFailed() {
        displayErrorInfo(R.string.google_sign_in_error)
    }

    override fun onFacebookSignInFailed() {
        displayErrorInfo(R.string.facebook_sign_in_error)
    }

    /**
     * Any backend error first logs out the provider session that was in use.
     */
    override fun onBackendError(errorCode: Int, userBackendError: UserBackendError?) {
        if (loginType == LoginType.FACEBOOK) {
            mFacebookAccountComponent.logout()
        } else if (loginType == LoginType.GOOGLE) {
            mGoogleAccountComponent.logout()
        }
        // For this error the current user is cleared and a provider-specific message is shown;
        // native or unknown logins get the email-exists message. A SecurityException is logged to
        // Crashlytics but not thrown. Every other error goes to the superclass.
        if (userBackendError == UserBackendError.CANNOT_ADD_AUTHENTICATION) {
            val errMsg = when (loginType) {
                null -> {
                    R.string.email_already_exists
                }
                LoginType.NATIVE -> {
                    R.string.email_already_exists
                }
                LoginType.GOOGLE -> R.string.google_sign_in_error
                LoginType.FACEBOOK -> R.string.facebook_sign_in_error
            }
            userManager.user = null
            displayErrorInfo(errMsg)
            val crashlyticsMsg = when (loginType) {
                null -> "Cannot add native authentication"
                LoginType.NATIVE -> "Cannot add native authentication"
                LoginType.GOOGLE -> "Cannot add google authentication"
                LoginType.FACEBOOK -> "Cannot add facebook authentication"
            }
            Crashlytics.logException(SecurityException(crashlyticsMsg))
        } else {
            super.onBackendError(errorCode, userBackendError)
        }
    }

    /**
     * Returns false only when userId is exactly -1. A null userData passes, since userData?.userId
     * is then null rather than -1, and onDataReceived ignores it. Facebook and Google are logged
     * out and show their own failure message. Native and null fall back to the generic error
     * string.
     */
    fun validateUserData(userData: TokenData?): Boolean {
        if (userData?.userId == -1L) {
            var msg: Int = R.string.error
            when (loginType) {
                LoginType.FACEBOOK -> {
                    mFacebookAccountComponent.logout()
                    onFacebookSignInFailed()
                    return false
                }
                LoginType.GOOGLE -> {
                    mGoogleAccountComponent.logout()
                    onGoogleSignInFailed()
                    return false
                }
                LoginType.NATIVE -> msg = R.string.error
                null -> {}
            }
            displayErrorInfo(msg)
            return false
        }

        return true
    }

    fun onClickSkip() {
        setResult(2)
        finish()
    }

    /**
     * Applies the same asterisk instance that togglePasswordVisibility restores.
     */
    protected fun setDefaultTransformation() {
        findViewById<TextInputEditText>(R.id.passwordEditText).transformationMethod = transformation
    }

    /**
     * Switches between plain single-line text and the asterisk mask and swaps the eye icon to
     * match. It then moves the cursor to the end of the text, or to 0 when the text is null.
     */
    protected fun togglePasswordVisibility() {
        isPasswordVisible = !isPasswordVisible
        if (isPasswordVisible) {
            findViewById<AppCompatImageView>(R.id.showPassBtn).setImageResource(R.drawable.ic_noshowpass)
            findViewById<TextInputEditText>(R.id.passwordEditText).transformationMethod = SingleLineTransformationMethod.getInstance()
        } else {
            findViewById<AppCompatImageView>(R.id.showPassBtn).setImageResource(R.drawable.ic_showpass)
            findViewById<TextInputEditText>(R.id.passwordEditText).transformationMethod = transformation
        }
        findViewById<TextInputEditText>(R.id.passwordEditText).run {
            setSelection(text?.length ?: 0)
        }
    }

    /**
     * Opens registration, not skippable, with request code 1; subclasses may override this.
     */
    open fun bottomButtonClick(view: View) {
        startActivityForResult(RegisterActivity.createIntent(this,
                false), 1)
    }

    companion object STATE
}
