/*
 * Login screen that binds the inherited login view model to its layout and opens the e-mail login
 * screen. onCreate sets the layout, then hands the e-mail and password fields to the base class
 * through loginEmail and loginPassword. createIntent builds the launch intent through
 * AccountSetupActivity.Constants and can add clear-top and single-top flags.
 */
package eu.eldenia.registration.ui.activity

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.View
import eu.eldenia.registration.R
import eu.eldenia.registration.databinding.ActivityLoginBinding
import eu.eldenia.registration.ui.activity.base.AccountSetupActivity
import eu.eldenia.registration.ui.activity.base.BaseLoginActivity
import eu.eldenia.registration.util.ViewExtKt.applyStrikeThrough

private val LoginActivity.forgotPassword: View? get() = findViewById(R.id.forgotPassword)

class LoginActivity : BaseLoginActivity(), AccountSetupActivity.ErrorListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyStrikeThrough(forgotPassword)

        val binding = DataBindingUtil.setContentView<ActivityLoginBinding>(this,
                R.layout.activity_login)
        binding.loginModel = loginViewModel
        // These lookups come after setContentView because the views only exist once the layout is
        // inflated.
        loginEmail = findViewById(R.id.loginEmail)
        loginPassword = findViewById(R.id.loginPassword)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onClickLoginWithEmail(view: View) {
        // Started for a result with request code 1.
        startActivityForResult(LoginWithEmailActivity.createIntent(this),
                1)
    }

    companion object {
        fun createIntent(context: Context, changeDefaultUser: Boolean, clearTop: Boolean = false): Intent {
            if (clearTop) {
                return AccountSetupActivity.Constants.createIntent(context, LoginActivity::class.java,
                        changeDefaultUser).apply {
                    // With both flags, an existing LoginActivity in the task is brought to the top
                    // and the activities above it are finished. That instance receives the new
                    // intent instead of being recreated.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
            }
            return AccountSetupActivity.Constants.createIntent(context, LoginActivity::class.java,
                    changeDefaultUser)
        }
    }
}
