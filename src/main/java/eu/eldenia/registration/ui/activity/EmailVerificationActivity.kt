/*
 * Shows the e-mail verification screen, which carries no data payload, and sends the user on to
 * registration. Phones are locked to portrait and tablets keep free rotation.
 */
package eu.eldenia.registration.ui.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import eu.eldenia.registration.R
import eu.eldenia.registration.ui.activity.base.AccountSetupActivity

class EmailVerificationActivity : AccountSetupActivity<Void>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_email_verification)

        if (!isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onDataReceived(data: Void?) {}

    fun onClickRegister(view: View) {
        startRegistrationStep(RegisterActivity.createIntent(this, true))

        // Finishing here means that going back from registration does not return to this screen.
        finish()
    }

    override fun onBackPressed() {
        // Result code 2 is set before super.onBackPressed, so it is in place when the activity
        // finishes and delivers its result.
        setResult(2)

        super.onBackPressed()
    }

    companion object {
        fun createIntent(context: Context) = AccountSetupActivity.Constants
                .createIntent(context, EmailVerificationActivity::class.java, true)
    }
}
