/*
 * Adds native email and password login on top of the social sign-in inherited from
 * AuthenticationActivity. onCreate builds a LoginViewModel and wires each of its LiveData outputs
 * to an inherited handler. Validation shows progress, the provider sets loginType, account data
 * saves the user and goes through onDataReceived, and errors reach onConnectionError or
 * onBackendError. Subclasses must assign loginEmail and loginPassword; while either is null, the
 * login click does nothing.
 */
package eu.eldenia.registration.ui.activity.base

import android.arch.lifecycle.Observer
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.EditText

import eu.eldenia.app.integration.LoginType
import eu.eldenia.registration.R
import eu.eldenia.registration.network.UserBackendError
import eu.eldenia.registration.ui.activity.RegisterActivity
import eu.eldenia.registration.ui.activity.ResetPasswordActivity
import eu.eldenia.registration.ui.activity.isTablet
import eu.eldenia.registration.ui.model.LoginViewModel
import eu.eldenia.registration.ui.model.factory.LoginViewModelFactory
import eu.eldenia.registration.ui.view.CustomTextInputLayout

open class BaseLoginActivity : AuthenticationActivity() {

    protected lateinit var loginViewModel: LoginViewModel
    protected var loginPassword: EditText? = null
    protected var loginEmail: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones are locked to portrait; tablets keep any orientation.
        if (!resources.configuration.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        loginViewModel = LoginViewModelFactory(dispatcher, mValidator, mUserBackend)
                .create(LoginViewModel::class.java)

        loginViewModel.loginValid.observe(
                this,
                Observer {
                    // Only true starts the progress state; false and null change nothing.
                    it?.let { if (it) onNetworkRequestStarted() }
                })

        loginViewModel.provider.observe(
                this,
                Observer { it?.let { loginType = it } })

        loginViewModel.httpResult.observe(
                this,
                Observer { httpResult -> httpResult?.let { onNetworkRequestEnded() } })

        loginViewModel.accDataResult.observe(
                this,
                Observer { accountData ->
                    accountData?.let {
                        // The user is saved as NATIVE with the name "name familyName" before
                        // onDataReceived runs, so that method can read the email from userManager.
                        userManager.saveUser(
                                accountData.userData.email,
                                "${accountData.userData.name} ${accountData.userData.familyName}",
                                null,
                                LoginType.NATIVE
                        )
                        onDataReceived(accountData.tokenData)
                    }
                })

        loginViewModel.ioExceptionResult.observe(
                this,
                Observer { ioException -> onConnectionError(ioException) })

        loginViewModel.backendError.observe(
                this,
                Observer { backendError -> backendError?.let { onBackendError(it.errorCode, it.backendError) } })
    }

    /**
     * Also busy while the view model runs a native login, so native and social logins cannot
     * overlap.
     */
    override fun isExecutingNetworkRequest(): Boolean = super.isExecutingNetworkRequest() || loginViewModel.isNativeLoginRunning


    fun onClickNativeButton(view: View? = null) = onClickLogin(view)


    @Suppress("UNUSED_PARAMETER")
    fun onClickLogin(clicked: View?) {
        if (isExecutingNetworkRequest()) return
        loginEmail?.let { emailEditText ->
            loginPassword?.let { passwordEditText ->
                loginViewModel.loginNative(
                        emailEditText,
                        passwordEditText,
                        findViewById<CustomTextInputLayout>(R.id.emailEditTextInputLayout),
                        findViewById<CustomTextInputLayout>(R.id.passwordEditTextInputLayout))
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onClickRegister(skipButton: View) = startRegistrationStep(RegisterActivity.createIntent(this, isSkippable()))

    @Suppress("UNUSED_PARAMETER")
    fun onClickForgotPassword(forgotBtn: View) {
        // The reset screen opens pre-filled with the email that the view model derives from the
        // field text.
        val passwordEmail = loginViewModel.getEmail(loginEmail?.text.toString())
        startRegistrationStep(ResetPasswordActivity.createIntent(this, passwordEmail))
    }

    /**
     * Wrong credentials get their own message. Every other error takes the inherited path, which
     * also logs out the social provider.
     */
    override fun onBackendError(errorCode: Int, userBackendError: UserBackendError?) {
        when (userBackendError) {
            UserBackendError.INCORRECT_CREDENTIALS -> displayErrorInfo(R.string.incorrect_email_or_password)
            else -> super.onBackendError(errorCode, userBackendError)
        }
    }

    companion object
}
