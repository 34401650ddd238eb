/*
 * Runs Google sign-in through Play services, passes the account's email, name and photo to the
 * app's user manager and reports success or failure to a Listener. The client is built only when
 * Play services are available, requesting an ID token for the server client id plus the email.
 * login launches the sign-in activity, and the host must forward onActivityResult so the result
 * carrying GOOGLE_SIGN_IN is parsed. onConnectionFailed marks Google authentication unavailable
 * when a failure cannot be resolved, after which login fails at once.
 */
package eu.eldenia.registration.account

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.support.v4.app.FragmentActivity
import android.text.TextUtils

import com.crashlytics.android.Crashlytics
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient

import eu.eldenia.app.integration.LoginType
import eu.eldenia.app.integration.UserManagerRef
import eu.eldenia.registration.R

import java.lang.ref.WeakReference

class GoogleAccountComponent(activity: FragmentActivity,
                             private val mListener: Listener) : GoogleApiClient.OnConnectionFailedListener {

    private val activityReference: WeakReference<Activity> = WeakReference(activity)

    /**
     * Null when Play services are unavailable; login then reports failure immediately.
     */
    private val mGoogleApiClient: GoogleSignInClient?
    var isExecutingNetworkRequest: Boolean = false
        private set
    /**
     * Set only by onConnectionFailed and never reset, so once set every later login call fails
     * straight away.
     */
    private var mGoogleAuthenticationNotAvailable: Boolean = false

    init {
        // activityReference.get() cannot be null here, because the constructor's activity
        // parameter still holds the activity strongly.
        mGoogleApiClient = if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activityReference.get()) == ConnectionResult.SUCCESS) {
            val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            val gso = builder.requestIdToken(activityReference.get()?.getString(R.string.google_server_client_id)).requestEmail().build()
            GoogleSignIn.getClient(activity, gso)
        } else {
            null
        }
    }

    fun login() {
        if (mGoogleAuthenticationNotAvailable || mGoogleApiClient == null) {
            mListener.onGoogleSignInFailed()
        } else {
            // Cleared only when a result with request code GOOGLE_SIGN_IN reaches
            // onActivityResult.
            isExecutingNetworkRequest = true
            val signInIntent = mGoogleApiClient?.signInIntent
            activityReference.get()?.startActivityForResult(signInIntent, GOOGLE_SIGN_IN)
        }
    }

    fun logout(): Boolean {
        // Returns true whenever a client exists, because signOut returns a Task; it does not wait
        // for sign-out to finish.
        return mGoogleApiClient?.signOut() != null
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GOOGLE_SIGN_IN) {
            isExecutingNetworkRequest = false

            // RESULT_OK with an account and a non-empty ID token is success; every other outcome
            // reports failure, except RESULT_CANCELED or a canceled task, which stay silent.
            if (resultCode == Activity.RESULT_OK) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                // Google Sign In was successful, authenticate with the backend
                try {
                    val acct = task.getResult(ApiException::class.java)
                    // An account without an ID token is not accepted as a sign-in.
                    if (acct != null && !TextUtils.isEmpty(acct.idToken)) {
                        val activity = this@GoogleAccountComponent.activityReference.get()
                        val secondaryApp = activity?.application as UserManagerRef?

                        secondaryApp?.userManager?.login(acct.email,
                                acct.displayName,
                                acct.photoUrl?.toString(),
                                LoginType.GOOGLE)

                        mListener.onGoogleSignInSuccess(acct)
                    } else if (!task.isCanceled) {
                        //if the failure was not a result of a cancel
                        mListener.onGoogleSignInFailed()
                    }
                } catch (e: ApiException) {
                    mListener.onGoogleSignInFailed()
                }

            } else if (resultCode != Activity.RESULT_CANCELED) {
                mListener.onGoogleSignInFailed()
            }
        }
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        if (result.hasResolution()) {
            try {
                // Starts the resolution flow; its result returns under GOOGLE_CONNECTION_RESULT,
                // which onActivityResult does not handle.
                result.startResolutionForResult(activityReference.get(), GOOGLE_CONNECTION_RESULT)
            } catch (e: IntentSender.SendIntentException) {
                Crashlytics.logException(e)
                mGoogleAuthenticationNotAvailable = true
                mListener.onGoogleSignInFailed()
            }

        } else {
            Crashlytics.logException(SecurityException("Google connection failed " + result.errorMessage))
            mGoogleAuthenticationNotAvailable = true
            mListener.onGoogleSignInFailed()
        }
    }

    interface Listener {
        fun onGoogleSignInSuccess(acct: GoogleSignInAccount?)

        fun onGoogleSignInFailed()
    }

    companion object {
        /**
         * Distinct request codes keep sign-in results apart from connection-resolution results.
         */
        private const val GOOGLE_CONNECTION_RESULT = 9091
        private const val GOOGLE_SIGN_IN = 9092
    }
}
