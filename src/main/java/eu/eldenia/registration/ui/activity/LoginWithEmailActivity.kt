/*
 * E-mail and password login screen. When an account logs in before its e-mail is validated, the
 * screen keeps the user behind a confirmation overlay and polls until validation. onCreate binds
 * the shared login view model, registers the fields with the base class, wires password
 * visibility, closing the overlay, resending the link and the Enter key, and observes isValidated.
 * onDataReceived stores the token and login type in the view model before starting the check task,
 * and validationSucceed later reads them. onResume restarts the task and onStop stops it.
 */
package eu.eldenia.registration.ui.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import eu.eldenia.app.integration.TokenData
import eu.eldenia.registration.OnLoginListener
import eu.eldenia.registration.R
import eu.eldenia.registration.databinding.ActivityLoginWithEmailBinding
import eu.eldenia.registration.ui.activity.base.AccountSetupActivity
import eu.eldenia.registration.ui.activity.base.BaseLoginActivity

/**
 * Each property calls findViewById on every access, so it only works after setContentView.
 */
private val LoginWithEmailActivity.showPassBtn: View get() = findViewById(R.id.showPassBtn)
private val LoginWithEmailActivity.closeDialogBtn: View get() = findViewById(R.id.closeDialogBtn)
private val LoginWithEmailActivity.emailConfirmationDialog: View get() = findViewById(R.id.emailConfirmationDialog)
private val LoginWithEmailActivity.sendNewLinkTextView: View get() = findViewById(R.id.sendNewLinkTextView)
private val LoginWithEmailActivity.passwordEditText: View get() = findViewById(R.id.passwordEditText)

class LoginWithEmailActivity : BaseLoginActivity(), AccountSetupActivity.ErrorListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DataBindingUtil.setContentView<ActivityLoginWithEmailBinding>(this,
                R.layout.activity_login_with_email)
        binding.loginModel = loginViewModel
        loginEmail = findViewById(R.id.emailEditText)
        loginPassword = findViewById(R.id.passwordEditText)
        setDefaultTransformation()
        showPassBtn.setOnClickListener {
            togglePasswordVisibility()
        }
        closeDialogBtn.setOnClickListener {
            if (emailConfirmationDialog.visibility == View.VISIBLE) {
                // INVISIBLE hides the overlay but keeps the space it takes in the layout.
                emailConfirmationDialog.visibility = View.INVISIBLE
            }
        }
        sendNewLinkTextView.setOnClickListener {
            // The link is resent to the current user's e-mail, which is null when no user is
            // stored.
            loginViewModel.sendEmailValidationLink(userManager.user?.email)
        }
        loginViewModel.isValidated.observe(this, Observer { isValidated ->
            isValidated?.let {
                if (it) {
                    validationSucceed(emailConfirmationDialog, loginViewModel.tokenData, loginViewModel.loginType)
                }
            }

        })
        @Suppress("DEPRECATION")
        passwordEditText.setOnKeyListener({ _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                onClickNativeButton()
                true
            } else false
        })
        errorListener = this
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, LoginWithEmailActivity::class.java)
        }
    }

    // Null data, already validated data and data that fails validateUserData go to the base
    // handling. Only the remaining case takes the pending-confirmation path.
    override fun onDataReceived(data: TokenData?) {
        // An e-mail not validated yet: stay here behind the confirmation overlay, polling until it is validated
        if (data == null || data.validated || !validateUserData(data)) return super.onDataReceived(data)
        (application as OnLoginListener).onLogin()
        // Authentication is recorded only when loginType is set, while onLogin is called in every
        // case that reaches this point.
        loginType?.let { userManager.addAuthentication(it, data) }
        loginViewModel.tokenData = data
        loginViewModel.loginType = loginType
        emailConfirmationDialog.visibility = View.VISIBLE
        // Polling starts with the new token. onResume calls the no-argument form and onStop stops
        // the task, so polling runs only while the screen is visible.
        loginViewModel.startUserConfirmCheckTask(data.token)
    }

    override fun onResume() {
        super.onResume()
        loginViewModel.startUserConfirmCheckTask()
    }

    override fun onStop() {
        super.onStop()
        loginViewModel.stopTask()
    }
}
