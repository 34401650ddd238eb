/*
 * Resends an account validation email for the address passed in the launching intent. onCreate
 * binds a RevalidateEmailViewModel to the layout and observes its status. Each non-null call it
 * emits goes to startNetworkRequest, and a reply that reaches onDataReceived shows a confirmation
 * toast and closes the screen. Choosing to register instead also closes it.
 */
package eu.eldenia.registration.ui.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import eu.eldenia.registration.R
import eu.eldenia.registration.databinding.ActivityRevalidateEmailBinding
import eu.eldenia.registration.ui.activity.base.AccountSetupActivity
import eu.eldenia.registration.ui.model.RevalidateEmailViewModel
import eu.eldenia.registration.ui.model.factory.RevalidateEmailViewModelFactory
import okhttp3.ResponseBody
import retrofit2.Call

class RevalidateEmailActivity : AccountSetupActivity<ResponseBody>() {

    companion object {
        fun createIntent(context: Context, email: String): Intent {
            val intent = AccountSetupActivity.Constants.createIntent(context, RevalidateEmailActivity::class.java, false)
            intent.putExtra("email", email)
            return intent
        }
    }

    private lateinit var revalidateEmailViewModel: RevalidateEmailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        revalidateEmailViewModel = RevalidateEmailViewModelFactory(mValidator, mUserBackend).create(RevalidateEmailViewModel::class.java)

        val binding: ActivityRevalidateEmailBinding = DataBindingUtil.setContentView(this, R.layout.activity_revalidate_email)

        binding.setRevalidateEmailViewModel(revalidateEmailViewModel)

        // onClickSendValidationEmail looks the field up again by this id, so both places must use
        // the same id.
        findViewById<EditText>(R.id.revalidateEmail).setText(intent.getStringExtra("email"))

        val configuration = resources.configuration

        // Phones are locked to portrait; tablets keep the orientation the system picks.
        if (!isTablet(configuration)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        revalidateEmailViewModel.status.observe(this, Observer<Call<ResponseBody>> { call -> handleData(call) })

    }

    private fun handleData(call: Call<ResponseBody>?) {
        call?.let { startNetworkRequest(call) }
    }

    fun onClickSendValidationEmail(view: View) {
        // Ignores the tap while the base class reports a request in progress, so repeated taps
        // start no further request.
        if (isExecutingNetworkRequest) return
        val emailEditText = findViewById<EditText>(R.id.revalidateEmail)
        revalidateEmailViewModel.onClickSendValidationEmail(emailEditText)
    }

    fun onClickRegister(view: View) {
        // Register is started before this screen finishes, so Back from it does not return here.
        startRegistrationStep(RegisterActivity.createIntent(this, true))
        finish()
    }

    /**
     * The body is never read; any reply that arrives is treated as success.
     */
    override fun onDataReceived(data: ResponseBody?) {
        Toast.makeText(this, getString(R.string.verification_link_has_been_sent), Toast.LENGTH_LONG).show()
        finish()
    }

}
