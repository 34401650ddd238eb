/*
 * Shows which login type (native, Facebook or Google) the current user signed in with, and lets
 * the user log in, log out or resend a validation email. Each resume re-reads the user from
 * userManager into three flags. The click handlers use those flags to choose between a
 * sync-then-logout flow in SynchronisationWrapperService and a login or discard request. Logout
 * requests run through discardCourier, whose AfterDiscard receiver ends the network-request state
 * and refreshes the screen. The service reports progress through the listener overrides here, and
 * EventBus sync events, received between onStart and onStop, are passed back into it.
 */
package eu.eldenia.app.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.elvishew.xlog.XLog
import com.facebook.Profile
import com.lanreren.deeper.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.onesignal.OneSignal

import courier.Courier
import courier.Receiver

import eu.eldenia.app.DeeperApplication
import eu.eldenia.app.gdpr.service.GdprAgreementsStatusListener
import eu.eldenia.app.gdpr.service.GdprServiceImpl
import eu.eldenia.app.integration.LoginType
import eu.eldenia.app.integration.TokenData
import eu.eldenia.app.integration.UserManager
import eu.eldenia.app.integration.UserManagerRef
import eu.eldenia.app.service.SynchronisationWrapperService
import eu.eldenia.app.service.task.DiscardAuthenticationOperation
import eu.eldenia.app.ui.dialog.ChangeSyncOptionsDialog
import eu.eldenia.app.ui.dialog.CustomSyncDialog
import eu.eldenia.app.ui.dialog.DeeperAlertDialogBuilder
import eu.eldenia.app.ui.dialog.NoInternetDialog
import eu.eldenia.app.util.Promo
import eu.eldenia.common.service.OkHttpClientBuilder
import eu.eldenia.common.utils.DeviceUtils
import eu.eldenia.data.events.PhotosSyncFinishedEvent
import eu.eldenia.data.events.SessionSyncFinishedEvent
import eu.eldenia.data.network.synchronization.FileSyncService
import eu.eldenia.data.network.synchronization.FileSyncUtils
import eu.eldenia.data.preferencies.NetworkUrls
import eu.eldenia.data.preferencies.SettingsUtils
import eu.eldenia.data.service.analytics.CrashlyticsTracker
import eu.eldenia.data.utils.EventBusUtils
import eu.eldenia.registration.network.Email
import eu.eldenia.registration.network.HttpResult
import eu.eldenia.registration.network.HttpTerminal
import eu.eldenia.registration.ui.activity.LoginActivity
import eu.eldenia.registration.ui.activity.base.AuthenticationActivity
import eu.eldenia.registration.util.LanguageUtils

import okhttp3.ResponseBody

import org.greenrobot.eventbus.Subscribe

import retrofit2.Call

/**
 * Acts as the GDPR status listener, the login-error listener and the logout-service listener at
 * once, so the user manager, the GDPR service and the sync wrapper all call back into this
 * activity.
 */
class AccountsActivity : AuthenticationActivity(), GdprAgreementsStatusListener,
    UserManager.LoginErrorListener, SynchronisationWrapperService.LogoutServiceListener {

    /**
     * Built in onCreate with this activity as its listener; the click handlers and EventBus
     * subscribers rely on that having run.
     */
    private lateinit var synchronisationWrapperService: SynchronisationWrapperService
    private var progressDialog: ProgressDialog? = null
    private var alertDialog: AlertDialog? = null
    /**
     * These three flags are set together in refreshLoginStatus from the same loginType comparison,
     * so at most one of them is true at a time.
     */
    private var nativeLoggedIn: Boolean = false
    private var facebookLoggedIn: Boolean = false
    private var googleLoggedIn: Boolean = false
    private var fileSyncService: FileSyncService? = null

    /**
     * Sends the resend-verification Call through HttpTerminal and delivers the HttpResult to
     * AfterVerification; onResume checks isBusy so the button stays disabled while a request is
     * still pending.
     */
    private val verificationCourier: Courier<Call<ResponseBody>, HttpResult<ResponseBody>> = dispatcher.createCourier(
        HttpTerminal<ResponseBody>(),
        AfterVerification()
    )
    /**
     * Takes the LoginType to discard, runs DiscardAuthenticationOperation and hands the Boolean
     * outcome to AfterDiscard.
     */
    private val discardCourier: Courier<LoginType, Boolean> = dispatcher.createCourier(
        DiscardAuthenticationOperation(),
        AfterDiscard()
    )

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, AccountsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accounts1)

        val app = application as DeeperApplication
        fileSyncService = app.fileSyncService
        synchronisationWrapperService = SynchronisationWrapperService(
            applicationContext,
            fileSyncService,
            app.couchbase,
            this
        )

        // The manager is kept in the inherited field; its login-error listener is set here and
        // cleared again in onDestroy.
        userManager = (application as UserManagerRef).userManager

        userManager!!.setLoginErrorListener(this)

        // With a Chinese default language only the native row stays visible, so it gets the fully
        // rounded background.
        if (LanguageUtils.isDefaultLanguageChinese()) {
            findViewById<RelativeLayout>(R.id.loginWithFacebookRootLayout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.loginWithGoogleRootLayout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.loginWithNativeRootLayout).setBackgroundResource(R.drawable.full_round_bg)
        }
    }

    override fun onResume() {
        super.onResume()
        // Login state can change in LoginActivity, in social login or in GDPR screens, so labels,
        // flags and buttons are rebuilt on every resume.
        DeviceUtils.setScreenBrightness(this, SettingsUtils.getScreenBrightness(this))
        refreshLoginStatus()
        findViewById<Button>(R.id.resendValidationEmailBtn).isEnabled = !verificationCourier.isBusy()
        // A discard started before the activity was paused may still be running; this restores the
        // network-request state so the click handlers keep ignoring input until AfterDiscard ends
        // it.
        if (discardCourier.isBusy()) {
            onNetworkRequestStarted()
        }

        checkGdprAgreements()
    }

    @SuppressLint("MissingSuperCall")
    override fun onStart() {
        super.onStart()
        // EventBus delivery is only wanted while the activity is started; onStop unregisters.
        EventBusUtils.INSTANCE.register(this)
    }

    @SuppressLint("MissingSuperCall")
    override fun onStop() {
        super.onStop()
        EventBusUtils.INSTANCE.unregister(this)
        // Dismisses any sync progress dialog before the activity stops.
        onDisconnectReady()
    }

    override fun onDestroy() {
        super.onDestroy()
        userManager!!.setLoginErrorListener(null)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    /**
     * If native is the active type, the button reads logout and a sync runs before logout.
     * Otherwise input is ignored while a request is running. When the user's loginType is still
     * native, the flags are bypassed and the login is discarded directly; any other case opens
     * LoginActivity to change the default user.
     */
    fun onClickLoginLogoutWithNative(view: View) {
        if (isLoginTypeActive(LoginType.NATIVE)) {
            synchronisationWrapperService.startSync(LoginType.NATIVE)
        } else {
            if (isExecutingNetworkRequest) {
                return
            }
            when (userManager!!.user?.loginType) {
                LoginType.NATIVE -> discardLogin(LoginType.NATIVE)
                else -> startActivity(
                    LoginActivity.createIntent(
                        this,
                        changeDefaultUser = true
                    )
                )
            }
        }
    }

    /**
     * Asks whether to sync before logout or to drop local data. The sync mode picks the path: -1
     * shows the no-internet dialog, 0 shows the sync-options dialog, 1 disconnects through the
     * service, and any other value does nothing.
     */
    override fun onNoUnsyncedDocs() {

        val syncDialog = CustomSyncDialog(this@AccountsActivity, object : CustomSyncDialog.DialogListener {
            override fun syncThenLogout() {
                when (FileSyncUtils.getSyncMode(this@AccountsActivity.applicationContext)) {
                    -1 -> {
                        // show No Internet Dialog
                        val noInternetDialog = NoInternetDialog().createBuilder(this@AccountsActivity)
                        noInternetDialog.show()
                    }
                    0 -> {
                        val changeSyncOptionsDialog = ChangeSyncOptionsDialog().createBuilder(this@AccountsActivity)
                        changeSyncOptionsDialog.show()
                    }
                    1 -> synchronisationWrapperService.disconnect()
                }
            }

            override fun loseDataAndLogout() {
                synchronisationWrapperService.clearData(false)
            }
        })
        syncDialog.show()
    }

    /**
     * Shows a blocking spinner while the service disconnects. The cancel button only dismisses the
     * dialog and makes no call to synchronisationWrapperService; onDisconnectReady closes it
     * normally.
     */
    override fun onDisconnecting() {
        progressDialog = ProgressDialog(this).apply {
            setTitle(getString(R.string.syncing_in_progress))
            setMessage(getString(R.string.syncing_all))
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            isIndeterminate = true
            setCancelable(false)
            setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            show()
        }
    }

    /**
     * Also called from onStop, so this must tolerate a dialog that was never shown.
     */
    override fun onDisconnectReady() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Runs the logout path for the given type, then clears the crash-report identifier, logs out
     * of OneSignal email, turns off its subscription, cancels uploads and finishes. The cleanup
     * and finish happen even for other types, or when a logout path returns early because a
     * request is running.
     */
    override fun onLoggedIn(type: LoginType) {
        when (type) {
            LoginType.NATIVE -> discardLogin(LoginType.NATIVE)
            LoginType.FACEBOOK -> logoutFacebook()
            LoginType.GOOGLE -> logoutGoogle()
            else -> {}
        }
        CrashlyticsTracker.setIdentifier(null)
        OneSignal.logoutEmail()
        OneSignal.setSubscription(false)
        fileSyncService?.cancelUploads()

        finish()
    }

    /**
     * Built inside runOnUiThread so the callback may arrive on any thread; the dialog is only
     * shown if the activity is not finishing.
     */
    override fun onSyncStarted() {
        val activity = this@AccountsActivity
        runOnUiThread {
            val builder = DeeperAlertDialogBuilder(activity)
                .setTitle(R.string.please_wait)
                .setMessage(R.string.clearing_data)
                .setCancelable(false)
                .build()
            if (!activity.isFinishing) {
                alertDialog = builder.create()
                alertDialog?.show()
            }
        }
    }

    override fun onSyncEnded() {
        alertDialog?.dismiss()
        alertDialog = null
    }

    /**
     * Mirrors the native handler: sync then logout when Facebook is active, otherwise log out or
     * start Facebook login depending on the user's loginType.
     */
    fun onClickLoginLogoutWithFacebook(view: View) {
        isLoginTypeActive(LoginType.FACEBOOK)
        if (isLoginTypeActive(LoginType.FACEBOOK)) {
            synchronisationWrapperService.startSync(LoginType.FACEBOOK)
        } else {
            if (isExecutingNetworkRequest) {
                return
            }
            when (userManager!!.user?.loginType) {
                LoginType.FACEBOOK -> logoutFacebook()
                else -> mFacebookAccountComponent.login()
            }
        }
    }

    /**
     * The Facebook session is logged out locally before the discard request is submitted.
     */
    private fun logoutFacebook() {

        if (isExecutingNetworkRequest) {
            return
        }
        mFacebookAccountComponent.logout()
        discardLogin(LoginType.FACEBOOK)

    }

    private fun logoutGoogle() {
        if (isExecutingNetworkRequest) {
            return
        }
        // The discard is submitted only when the Google component reports that logout succeeded.
        if (mGoogleAccountComponent.logout()) {

            discardLogin(LoginType.GOOGLE)

        }
    }

    fun onClickLoginLogoutWithGoogle(view: View) {
        if (isLoginTypeActive(LoginType.GOOGLE)) {
            synchronisationWrapperService.startSync(LoginType.GOOGLE)
        } else {

            if (isExecutingNetworkRequest) {
                return
            }
            when (userManager!!.user?.loginType) {
                LoginType.GOOGLE -> logoutGoogle()
                else -> mGoogleAccountComponent.login()
            }
        }
    }

    /**
     * Does nothing when there is no user or email. The button stays disabled until
     * AfterVerification re-enables it.
     */
    fun onClickSendValidationEmail(view: View) {
        val email = userManager!!.user?.email
        if (email != null) {
            val call = mUserBackend.resendVerificationEmail(Email(email))
            verificationCourier.send(call)
            findViewById<Button>(R.id.resendValidationEmailBtn).isEnabled = false
        }
    }

    /**
     * Labels are built first, then the flags from the user's loginType, then the buttons. The Play
     * Services check comes after setLoginButtonState so its disabled, half-transparent state is
     * not overwritten.
     */
    private fun refreshLoginStatus() {
        findViewById<TextView>(R.id.deeperStatus).text = buildDeeperIdText()
        findViewById<TextView>(R.id.facebookStatus).text = buildFacebookIdText()
        findViewById<TextView>(R.id.googleStatus).text = buildGoogleIdText()
        nativeLoggedIn = userManager!!.user?.loginType == LoginType.NATIVE
        facebookLoggedIn = userManager!!.user?.loginType == LoginType.FACEBOOK
        googleLoggedIn = userManager!!.user?.loginType == LoginType.GOOGLE
        setLoginButtonState(findViewById(R.id.loginWithNativeBtn), nativeLoggedIn)
        setLoginButtonState(findViewById(R.id.loginWithFacebookBtn), facebookLoggedIn)
        setLoginButtonState(findViewById(R.id.loginWithGoogleBtn), googleLoggedIn)

        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        if (code != ConnectionResult.SUCCESS) {
            findViewById<Button>(R.id.loginWithGoogleBtn).isEnabled = false
            findViewById<Button>(R.id.loginWithGoogleBtn).alpha = 0.5f
        }

        showResendValidation()
    }

    /**
     * If submitLogin returns true the screen is reset at once; otherwise the request is pending,
     * the network-request state is entered here and AfterDiscard ends it.
     */
    private fun discardLogin(accountType: LoginType) {
        if (isExecutingNetworkRequest) {
            return
        }

        if (DiscardAuthenticationOperation.submitLogin(discardCourier, accountType)) {
            resetAccountScreen()
        } else {
            onNetworkRequestStarted()
        }
    }

    /**
     * With no user left, only the promo data is cleared and the views are not refreshed. With a
     * user, the whole status is rebuilt.
     */
    private fun resetAccountScreen() {
        if (userManager!!.user == null) {
            Promo.clearPromoData(SettingsUtils.getPreferences(this))
        } else {
            refreshLoginStatus()
        }
    }

    /**
     * Only for a native user who is not validated: the native row is made taller and the resend
     * button is shown.
     */
    private fun showResendValidation() {
        if (userManager!!.user?.loginType != LoginType.NATIVE) {
            return
        }
        userManager!!.user?.let {
            if (!it.isValidated) {
                findViewById<RelativeLayout>(R.id.loginWithNativeRootLayout).layoutParams.apply {
                    height = resources.getDimension(R.dimen.account_layout_height_large).toInt()
                    findViewById<RelativeLayout>(R.id.loginWithNativeRootLayout).layoutParams = this
                }
                findViewById<Button>(R.id.resendValidationEmailBtn).visibility = View.VISIBLE
            }
        }
    }

    /**
     * A logged-out type gets an invisible, disabled button, so only the button of the current
     * login type can be pressed.
     */
    private fun setLoginButtonState(button: Button, isLoggedIn: Boolean) {
        button.text = getString(if (isLoggedIn) R.string.logout else R.string.login)
        button.setBackgroundResource(if (isLoggedIn) R.drawable.grey_btn else R.drawable.blue_btn)
        button.visibility = if (isLoggedIn) View.VISIBLE else View.INVISIBLE
        button.isEnabled = isLoggedIn
    }

    /**
     * Returns the status line and, as a side effect, shows or hides the ID text. For example, a
     * native user with email a@b who is not validated gets the "logged as" text, then a@b, then "
     * - " and the verification-required text.
     */
    private fun buildDeeperIdText(): String {
        return if (userManager!!.user != null && userManager!!.user?.loginType == LoginType.NATIVE) {
            findViewById<TextView>(R.id.deeperIdText).apply {
                visibility = View.VISIBLE
                text = buildUserIdText()
            }
            getString(R.string.your_are_logged_as) + " " + userManager!!.user?.email + if (userManager!!.user?.isValidated != true) " - " + getString(R.string.email_verification_required) else ""
        } else {
            findViewById<TextView>(R.id.deeperIdText).visibility = View.GONE
            getString(R.string.smbl_empty)
        }
    }

    private fun buildFacebookIdText(): String {
        return if (userManager!!.user != null && userManager!!.user?.loginType == LoginType.FACEBOOK) {
            findViewById<TextView>(R.id.facebookIdText).apply {
                visibility = View.VISIBLE
                text = buildUserIdText()
            }
            // The trim removes every character up to space, including control characters. A null
            // or empty name falls back to the empty-symbol string.
            val name = Profile.getCurrentProfile()?.name?.trim { it <= ' ' }
            if (TextUtils.isEmpty(name)) {
                getString(R.string.smbl_empty)
            } else {
                getString(R.string.your_are_logged_as) + " " + name
            }
        } else {
            findViewById<TextView>(R.id.facebookIdText).visibility = View.GONE
            getString(R.string.smbl_empty)
        }
    }

    private fun buildGoogleIdText(): String {
        return if (userManager!!.user != null && userManager!!.user?.loginType == LoginType.GOOGLE) {
            findViewById<TextView>(R.id.googleIdText).apply {
                visibility = View.VISIBLE
                text = buildUserIdText()
            }
            val email = userManager!!.user?.email
            if (TextUtils.isEmpty(email)) {
                getString(R.string.smbl_empty)
            } else {
                getString(R.string.your_are_logged_as) + " " + email
            }
        } else {
            findViewById<TextView>(R.id.googleIdText).visibility = View.GONE
            getString(R.string.smbl_empty)
        }
    }

    /**
     * For id 42 this gives "ID: 42 "; a null user or id gives "ID:  ".
     */
    private fun buildUserIdText(): String {
        return "ID: " + (userManager!!.user?.id ?: "") + " "
    }

    /**
     * Token login runs only when validateUserData accepts the data and loginType is set; the
     * screen is refreshed in every case.
     */
    override fun onDataReceived(tokenData: TokenData?) {
        if (validateUserData(tokenData)) {
            loginType?.let {
                userManager!!.loginWithToken(it, tokenData)
            }
        }
        refreshLoginStatus()
    }

    /**
     * Shows a non-cancelable migration error dialog with a single OK button, unless the activity
     * is finishing.
     */
    override fun onLoginError() {
        if (isFinishing) {
            return
        }

        val builder = DeeperAlertDialogBuilder(this)
            .setTitle(eu.eldenia.data.R.string.error_migrating)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            .build()

        if (!isFinishing) {
            builder.create().show()
        }
    }

    /**
     * Tells the sync wrapper that photo sync has finished.
     */
    @Subscribe
    fun onPhotosSynced(event: PhotosSyncFinishedEvent) {
        synchronisationWrapperService.onFileSyncDone()
    }

    /**
     * Tells the sync wrapper that session documents have finished loading.
     */
    @Subscribe
    fun onSessionsSynced(event: SessionSyncFinishedEvent) {
        synchronisationWrapperService.onDocsLoaded()
    }

    /**
     * True only when the asked type's flag is set and the other two are clear. A null or any other
     * LoginType gives false.
     */
    private fun isLoginTypeActive(loginType: LoginType?): Boolean {
        return when (loginType) {
            LoginType.NATIVE -> nativeLoggedIn && !facebookLoggedIn && !googleLoggedIn
            LoginType.FACEBOOK -> !nativeLoggedIn && facebookLoggedIn && !googleLoggedIn
            LoginType.GOOGLE -> !nativeLoggedIn && !facebookLoggedIn && googleLoggedIn
            else -> false
        }
    }

    /**
     * The user's token serves as the GDPR user id. The check is skipped when it is null or empty,
     * and the result comes back through the four gdpr callbacks below.
     */
    private fun checkGdprAgreements() {
        val application = application as DeeperApplication
        val userManager = application.userManager
        val userId = userManager.user?.token

        if (userId != null && userId.isNotEmpty()) {

            val okHttpClientBuilder = OkHttpClientBuilder.build(application)
            GdprServiceImpl(okHttpClientBuilder, NetworkUrls.getApiUrl(this)).shouldShowAgreements(
                applicationContext,
                userId,
                this
            )
        }
    }

    /**
     * Blank agreements and rejected mandatory agreements both open GdprActivity; the other two
     * outcomes only log.
     */
    override fun gdprOnHasBlankAgreements() {
        XLog.d("GDPR show agreements, because user has blank agreements")

        startGdprActivity()
    }

    override fun gdprOnHasRejectedMandatoryAgreements() {
        XLog.d("GDPR show agreements, because user has rejected mandatory agreements")

        startGdprActivity()
    }

    override fun gdprOnHasNotBlankAgreements() {
        XLog.d("GDPR user has no any blank agreement")

        // no op
    }

    override fun gdprCouldNotGetAgreements(reason: String) {
        XLog.d("GDPR couldn't get agreements, because: $reason")

        // no op
    }

    /**
     * Reads the token again because the user may have changed between the request and this
     * callback; nothing opens without one.
     */
    private fun startGdprActivity() {
        val application = application as DeeperApplication
        val userManager = application.userManager
        val userId = userManager.user?.token

        if (userId != null && userId.isNotEmpty()) {
            startActivity(GdprActivity.createIntent(this, userId))
        }
    }

    /**
     * The button is re-enabled after both success and failure; errors are passed to
     * onConnectionError.
     */
    private inner class AfterVerification : Receiver<Any> {
        override fun onCourierDelivery(result: Any) {
            handleVerificationResult(result as HttpResult<ResponseBody>)
        }

        fun handleVerificationResult(result: HttpResult<ResponseBody>) {
            val error = result.error()
            if (error != null) {
                onConnectionError(error)
            }
            findViewById<Button>(R.id.resendValidationEmailBtn).isEnabled = true
        }
    }

    /**
     * The network-request state is ended first so the click handlers stop returning early. A null
     * or false result shows an error toast after the screen is reset.
     */
    private inner class AfterDiscard : Receiver<Any?> {
        override fun onCourierDelivery(`object`: Any?) {
            handleDiscardResult(`object` as Boolean?)
        }

        fun handleDiscardResult(result: Boolean?) {
            onNetworkRequestEnded()
            resetAccountScreen()
            if (result != true) {
                Toast.makeText(baseContext, R.string.error, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
