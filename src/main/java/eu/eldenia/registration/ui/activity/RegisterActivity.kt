/*
 * Registration screen that collects name, e-mail, password and confirmation and turns them into a
 * native registration request. The button handler passes the fields to the view model's
 * onClickRegister. The view model then reports a Registration through registerStatus, which goes
 * to the backend through startNetworkRequest, and a provider, which becomes the inherited
 * loginType. Backend errors come back through onBackendError: a duplicate e-mail is shown on the
 * field, and any other error goes to the base class. Phones are kept in portrait.
 */
package eu.eldenia.registration.ui.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.View
import eu.eldenia.registration.R
import eu.eldenia.registration.databinding.ActivityRegisterBinding
import eu.eldenia.registration.network.Registration
import eu.eldenia.registration.network.UserBackendError
import eu.eldenia.registration.ui.activity.base.AccountSetupActivity
import eu.eldenia.registration.ui.activity.base.AuthenticationActivity
import eu.eldenia.registration.ui.model.RegisterViewModel
import eu.eldenia.registration.ui.model.factory.RegistrationViewModelFactory
import java.util.Locale

/**
 * Looked up on each access, so these views are found only after setContentView.
 */
private val RegisterActivity.registrationFullName: android.widget.EditText get() = findViewById(R.id.registrationFullName)
private val RegisterActivity.registrationEmail: android.widget.EditText get() = findViewById(R.id.registrationEmail)
private val RegisterActivity.registrationPassword: android.widget.EditText get() = findViewById(R.id.registrationPassword)
private val RegisterActivity.registrationPasswordConfirm: android.widget.EditText get() = findViewById(R.id.registrationPasswordConfirm)

class RegisterActivity : AuthenticationActivity(), AccountSetupActivity.ErrorListener {
    private lateinit var registerViewModel: RegisterViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model comes straight from the factory, so each onCreate builds a new one and
        // earlier state is not kept.
        registerViewModel = RegistrationViewModelFactory(
                mValidator, userManager, mUserBackend).create(
                RegisterViewModel::class.java)
        val binding = DataBindingUtil.setContentView<ActivityRegisterBinding>(this,
                R.layout.activity_register)
        binding.loginModel = registerViewModel

        // The observers are tied to this activity's lifecycle and stop receiving values once it is
        // destroyed.
        registerViewModel.registerStatus.observe(this, Observer { handleRegistrationData(it) })
        // A null provider is ignored, and the previous loginType is kept.
        registerViewModel.provider.observe(this, Observer { type ->
            type?.let {
                loginType = it
            }
        })

        if (!resources.configuration.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun handleRegistrationData(registration: Registration?) {
        // A null status means there is nothing to send.
        registration?.let {
            startNetworkRequest(mUserBackend.registerNative(it))
        }
    }

    override fun bottomButtonClick(view: View) {
        // Opens login with changeDefaultUser false and clear-top set, so an existing login screen
        // below is reused. It is started with request code 1.
        startActivityForResult(LoginActivity.createIntent(this, false, true), 1)
    }

    override fun onBackendError(requestId: Int, error: UserBackendError?) {
        if (error == UserBackendError.DUPLICATE_EMAIL) {
            // The stored user is cleared before the message is set on the e-mail field and focus
            // is moved there.
            userManager.setUser(null)
            registrationEmail.error = getString(R.string.email_already_exists)
            registrationEmail.requestFocus()
        } else {
            super.onBackendError(requestId, error)
        }
    }

    companion object {
        fun createIntent(context: Context, changeDefaultUser: Boolean, clearTop: Boolean = false): Intent {
            // Uses the same flag logic as LoginActivity.createIntent: clear-top with single-top
            // reuses an existing instance.
            if (clearTop) {
                return AccountSetupActivity.Constants.createIntent(context, RegisterActivity::class.java,
                        changeDefaultUser).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
            }
            return AccountSetupActivity.Constants.createIntent(context, RegisterActivity::class.java,
                    changeDefaultUser)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onClickNativeButton(view: View?) {
        // Do not allow new requests while one is in progress
        if (isExecutingNetworkRequest()) {
            return
        }
        // The views are passed, not their text, so reading and marking them is left to the view
        // model.
        val fullName = registrationFullName
        val email = registrationEmail
        val password = registrationPassword
        val passwordConfirm = registrationPasswordConfirm
        // Only the language code of the default locale is sent, for example "en" for English
        // (United Kingdom).
        val locale = Locale.getDefault().language
        registerViewModel.onClickRegister(
                fullName, email, password, passwordConfirm, locale)
    }
}
