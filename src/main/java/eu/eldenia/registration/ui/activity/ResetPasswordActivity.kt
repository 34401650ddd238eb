/*
 * Lets a user ask for a password reset for an email address, which is filled in from the launching
 * intent. onCreate builds the view model, binds it to the layout and observes three of its live
 * values. A true success flag opens a confirmation dialog, backend errors go to the base class,
 * and prepared calls go to startNetworkRequest. The reply comes back through onDataReceived into
 * the view model. A local broadcast receiver, registered only between onStart and onStop, closes
 * the screen when the dialog reports a button.
 */
package eu.eldenia.registration.ui.activity

import android.arch.lifecycle.Observer
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.EditText
import eu.eldenia.registration.R
import eu.eldenia.registration.databinding.ActivityResetPasswordBinding
import eu.eldenia.registration.network.ErrorInfo
import eu.eldenia.registration.network.UserBackendError
import eu.eldenia.registration.ui.activity.base.AccountSetupActivity
import eu.eldenia.registration.ui.model.ResetPasswordViewModel
import eu.eldenia.registration.ui.model.factory.ResetPasswordViewModelFactory
import retrofit2.Call

class ResetPasswordActivity : AccountSetupActivity<ErrorInfo>(), AccountSetupActivity.ErrorListener {
    companion object {
        /**
         * Builds the launch intent; the email goes into the "email" extra, which onCreate writes
         * back into the field.
         */
        fun createIntent(context: Context, email: String): Intent {
            val intent = AccountSetupActivity.Constants.createIntent(context, ResetPasswordActivity::class.java, false)
            intent.putExtra("email", email)
            return intent
        }
    }

    lateinit var viewModel: ResetPasswordViewModel

    /**
     * Finishes on either dialog action, since dialogFilter matches both "dialog-ok" and
     * "dialog-cancel", the same actions passed to showDialog.
     */
    private val mDialogListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    lateinit var resetPassEmailEditText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ResetPasswordViewModelFactory(mValidator, mUserBackend).create(ResetPasswordViewModel::class.java)
        val binding = DataBindingUtil.setContentView<ActivityResetPasswordBinding>(this, R.layout.activity_reset_password)
        binding.setResetPasswordModel(viewModel)
        resetPassEmailEditText = binding.root.findViewById(R.id.resetPassEmailEditText)
        resetPassEmailEditText.setText(intent.getStringExtra("email"))

        val configuration = resources.configuration

        if (!isTablet(configuration)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        viewModel.dataReceivedSuccessfully.observe(this, Observer<Boolean> { b -> showPasswordWasResetDialog(b) })

        viewModel.errorData.observe(this, Observer<UserBackendError> { errorData -> userBackendError(errorData) })

        // A null call is skipped, so a request starts only when the view model emits a non-null
        // call.
        viewModel.errorInfo.observe(this, Observer<Call<ErrorInfo>> { errorInfoCall -> errorInfoCall?.let { this.startNetworkRequest(it) } })
    }


    private fun showPasswordWasResetDialog(b: Boolean?) {
        // Null and false both leave the screen as it is; only true opens the dialog.
        if (b != null && b) {
            mDialogHost?.showDialog(R.string.password_was_reset, "dialog-ok", "dialog-cancel")
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so dialog broadcasts are received only while the
        // activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDialogListener, dialogFilter())
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDialogListener)
    }

    private fun dialogFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction("dialog-ok")
        filter.addAction("dialog-cancel")
        return filter
    }

    private fun userBackendError(e: UserBackendError?) {
        e?.let { super.onBackendError(200, e) }
    }

    fun onClickForgotPassword(view: View) {
        // Taps are dropped while the base class reports a request in progress, so repeated taps
        // start no further request.
        if (isExecutingNetworkRequest) return
        viewModel.onClickForgotPassword(resetPassEmailEditText)
    }

    /**
     * Hands the reply to the view model, whose live values then reach the observers set up in
     * onCreate.
     */
    override fun onDataReceived(data: ErrorInfo?) {
        viewModel.onDataReceived(data)
    }

    fun bottomButtonClick(view: View) {
        startActivity(RegisterActivity.createIntent(this, false))
    }
}
