package eu.eldenia.registration.ui.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import eu.eldenia.registration.R
import eu.eldenia.registration.databinding.ActivityLoginWithEmailBinding
import eu.eldenia.registration.ui.activity.base.AccountSetupActivity
import eu.eldenia.registration.ui.activity.base.BaseLoginActivity
import kotlinx.android.synthetic.main.activity_login_with_email.*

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
                emailConfirmationDialog.visibility = View.INVISIBLE
            }
        }
        sendNewLinkTextView.setOnClickListener {
            loginViewModel.sendEmailValidationLink()
        }
        loginViewModel.isValidated().observe(this, Observer { isValidated ->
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

    override fun onResume() {
        super.onResume()
        loginViewModel.startUserConfirmCheckTask()
    }

    override fun onStop() {
        super.onStop()
        loginViewModel.stopTask()
    }
}
