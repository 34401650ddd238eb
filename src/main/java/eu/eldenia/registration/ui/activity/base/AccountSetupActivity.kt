/*
 * Provides a base for registration-step screens that send one backend call through the inherited
 * courier, show a progress dialog while it is busy, and route each reply through
 * UserBackendInterpreter back into this class's error callbacks. Steps open one another with
 * request code 1, and a step that finishes with result code 2 (skip, confirmation, or a later step
 * finishing) makes the step below it finish with 2 as well, so the chain unwinds. onCreate must
 * run first, since it sets up the progress dialog, dialog host, user manager, backend and
 * validator. Dialog work runs in coroutines on a main-thread scope.
 */
package eu.eldenia.registration.ui.activity.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.StringRes
import android.view.View
import android.widget.Toast
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.muddzdev.styleabletoastlibrary.StyleableToast
import eu.eldenia.app.integration.LoginType
import eu.eldenia.app.integration.TokenData
import eu.eldenia.app.integration.UserManager
import eu.eldenia.app.integration.UserManagerRef
import eu.eldenia.common.coroutines.CustomCoroutineScope
import eu.eldenia.registration.R
import eu.eldenia.registration.RegistrationModule
import eu.eldenia.registration.network.HttpResult
import eu.eldenia.registration.network.UserBackend
import eu.eldenia.registration.network.UserBackendError
import eu.eldenia.registration.network.UserBackendInterpreter
import eu.eldenia.registration.ui.InfoDialogHost
import eu.eldenia.registration.ui.TransparentProgressDialog
import eu.eldenia.registration.ui.activity.isTablet
import eu.eldenia.registration.util.RegistrationValidator
import eu.eldenia.registration.util.ViewExtKt.hideKeyboard
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call

abstract class AccountSetupActivity<T> : NetworkActivity<T>(), UserBackendInterpreter.Client<T> {

    private val ui = CustomCoroutineScope(dispatcher = Dispatchers.Main)

    companion object Constants {
        fun createIntent(
            context: Context, activityClass: Class<out AccountSetupActivity<*>>, skippable: Boolean
        ): Intent {
            // The extra is read back by isSkippable, which treats a missing extra as skippable.
            return Intent(context, activityClass).putExtra("skippable", skippable)
        }
    }

    protected fun isSkippable(): Boolean {
        return intent.getBooleanExtra("skippable", true)
    }

    private lateinit var mProgressDialog: TransparentProgressDialog

    protected var mDialogHost: InfoDialogHost? = null
        private set

    protected lateinit var userManager: UserManager

    protected lateinit var mUserBackend: UserBackend
    protected lateinit var mValidator: RegistrationValidator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishing by the back button therefore reports RESULT_OK; only the skip and confirmation
        // paths report 2.
        setResult(Activity.RESULT_OK)
        findViewById<View>(R.id.close_btn)?.visibility =
            if (isSkippable()) View.VISIBLE else View.GONE

        // The dialog is lateinit and built inside a coroutine, so the later ui.launch blocks that
        // use it depend on this block having run first.
        ui.launch {
            mProgressDialog = TransparentProgressDialog(this@AccountSetupActivity)
        }
        // Passing the saved state lets the host restore itself; onSaveInstanceState saves it
        // again.
        mDialogHost = InfoDialogHost.obtainHost(supportFragmentManager, savedInstanceState)
        userManager = (application as UserManagerRef).userManager
        mUserBackend = (application as RegistrationModule).userBackend
        mValidator = RegistrationValidator(this)

    }

    override fun onResume() {
        super.onResume()
        ui.launch {
            // Re-shows the dialog that onPause dismissed if a request is still pending, and the
            // isShowing check avoids showing it twice.
            if (courier.isBusy() && !mProgressDialog.isShowing) {
                mProgressDialog.show()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mDialogHost?.save(outState)
    }

    @Suppress("UNUSED_PARAMETER")
    open fun onClickSkip(view: View) {
        // Result 2 is the value onActivityResult checks, so every earlier step in the chain closes
        // too.
        setResult(2)
        finish()
    }

    fun startNetworkRequest(call: Call<T>) {
        // The keyboard is hidden and the dialog shown before the call is handed to the courier.
        onNetworkRequestStarted()
        courier.send(call)
    }

    fun validationSucceed(
        view: View, mTokenData: TokenData?, mLoginType: LoginType?
    ) {
        view.visibility = View.INVISIBLE
        StyleableToast.makeText(
            applicationContext,
            getString(R.string.your_account_has_been_confirmed),
            Toast.LENGTH_SHORT,
            R.style.SuccessToast
        ).show()

        // Login happens only when both the token and the login type are present; otherwise the
        // screen just shows the toast and closes.
        if (mTokenData != null && mLoginType != null) {
            userManager.loginWithToken(mLoginType, mTokenData)
        }

        setResult(2)
        finish()
    }

    open fun isExecutingNetworkRequest() = courier.isBusy()
    /**
     * The JvmName keeps this getter from clashing on the JVM with the open function of the same
     * name.
     */
    val isExecutingNetworkRequest @JvmName("executingNetworkRequest") get() = isExecutingNetworkRequest()

    /*
     * Response delivery
     */

    override fun onCourierDelivery(httpResult: HttpResult<T>) {
        // The dialog is dismissed before interpreting, so it goes away whatever the outcome.
        onNetworkRequestEnded()
        UserBackendInterpreter.process(httpResult, this)
    }

    override fun onConnectionError(e: IOException?) {
        // A null or any other IOException counts as no network; only a timeout gets its own
        // message.
        if (e is SocketTimeoutException) {
            displayErrorInfo(R.string.connection_timeout)
        } else {
            displayErrorInfo(R.string.network_not_available)
        }
    }

    override fun onBackendError(code: Int, reason: UserBackendError?) {
        if (reason == UserBackendError.EMAIL_NOT_FOUND) {
            // Clears the stored user when the backend says the email is unknown; the HTTP code is
            // not used.
            userManager.user = null
            displayErrorInfo(R.string.no_such_email)
        } else {
            displayErrorInfo(R.string.error)
        }
    }

    fun displayErrorInfo(@StringRes message: Int) {
        // Without a dialog host the error is not shown.
        mDialogHost?.showDialog(message)
    }

    fun startRegistrationStep(intent: Intent) {
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 &&
            resultCode == 2
        ) {
            // A later registration step finished the flow, so close this step as well
            setResult(2)
            finish()
        }
    }

    protected fun onNetworkRequestStarted() {
        ui.launch {
            hideKeyboard(currentFocus)
            mProgressDialog.show()
        }
    }

    override fun onPause() {
        super.onPause()
        // Always dismisses the dialog on pause, even mid-request; onResume shows it again if the
        // courier is still busy.
        onNetworkRequestEnded()
    }

    protected fun onNetworkRequestEnded() = ui.launch {
        mProgressDialog.dismiss()
    }

    protected fun setupGooglePlusButton() {
        val gplusBtn = findViewById<View>(R.id.login_google_btn)
        val api = GoogleApiAvailability.getInstance()
        val errorCode = api.isGooglePlayServicesAvailable(this)
        // When Play services are not available, the button stays visible but is disabled and faded
        // to half opacity; a layout without the button is left alone.
        if (gplusBtn != null && errorCode != ConnectionResult.SUCCESS) {
            gplusBtn.isEnabled = false
            gplusBtn.alpha = 0.5f
        }
    }

    protected fun hideFacebookAndGoogleButtons() {
        findViewById<View>(R.id.login_google_btn)?.visibility = View.GONE
        findViewById<View>(R.id.login_facebook_btn)?.visibility = View.GONE
        findViewById<View>(R.id.login_with_following_text)?.visibility = View.GONE
    }

    interface ErrorListener {
    }

    var errorListener: ErrorListener? = null

    /**
     * The threshold is inclusive, so a smallest width of 600 dp counts as a tablet and 599 dp does
     * not.
     */
    protected fun isTablet(context: Context) = getSmallestScreenWidthDp(context) >= 600
    protected fun isTablet(configuration: android.content.res.Configuration) = configuration.isTablet()

    private fun getSmallestScreenWidthDp(context: Context): Int {
        return context.resources.configuration.smallestScreenWidthDp
    }

}
