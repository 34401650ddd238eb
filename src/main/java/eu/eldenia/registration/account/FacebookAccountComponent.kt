/*
 * Runs a Facebook sign-in, fetches the user's profile, passes it to the app's user manager and
 * reports the outcome to a Listener. login either sends an existing access token straight to the
 * courier or clicks the login button, whose callback (onSuccess) then sends the new token; the
 * host must forward onActivityResult so the CallbackManager can fire that callback. The courier's
 * result arrives in onCourierDelivery, which either logs the error or reads email, name and user
 * id into a login call. mLoginInProgress and the courier's busy state together tell callers
 * whether a request is under way.
 */
package eu.eldenia.registration.account

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentActivity

import com.crashlytics.android.Crashlytics
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton

import courier.Courier
import courier.Dispatcher
import courier.Receiver

import eu.eldenia.app.integration.LoginType
import eu.eldenia.app.integration.UserManagerRef
import eu.eldenia.registration.network.FetchFacebookUserData

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Arrays

import org.json.JSONObject

class FacebookAccountComponent(activity: FragmentActivity,
                               private val listener: FacebookAccountComponent.Listener,
                               private val mLoginButton: LoginButton?,
                               dispatcher: Dispatcher) : FacebookCallback<LoginResult>, Receiver<GraphResponse> {
    /**
     * Held weakly so this component does not keep the activity alive; if the activity has been
     * collected, the user manager login is skipped but the listener is still told of success.
     */
    private val activityReference: WeakReference<Activity> = WeakReference(activity)
    private val mFacebookCallbacks: CallbackManager = CallbackManager.Factory.create()
    private var mLoginInProgress: Boolean = false
    /**
     * Runs FetchFacebookUserData for a token; the result comes back to this object's
     * onCourierDelivery.
     */
    private val mDataFetcher: Courier<AccessToken, GraphResponse> = dispatcher.createCourier(FetchFacebookUserData(), this)

    val isExecutingNetworkRequest: Boolean
        get() = mLoginInProgress || mDataFetcher.isBusy()

    init {
        if (mLoginButton != null) {
            mLoginButton.setReadPermissions(READ_PERMISSIONS)
        }
        if (mLoginButton != null) {
            mLoginButton.registerCallback(mFacebookCallbacks, this)
        }
    }

    fun login() {
        val facebookToken = AccessToken.getCurrentAccessToken()
        if (facebookToken != null) {
            mDataFetcher.send(facebookToken)
        } else {
            // Set before the click so isExecutingNetworkRequest reads true while the login UI is
            // shown; onSuccess, onCancel and onError clear it.
            mLoginInProgress = true
            if (mLoginButton != null) {
                mLoginButton.callOnClick()
            }
        }
    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mFacebookCallbacks.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSuccess(loginResult: LoginResult) {
        mLoginInProgress = false
        mDataFetcher.send(loginResult.accessToken)
    }

    override fun onCancel() {
        // A cancel only clears the flag; the listener is not called.
        mLoginInProgress = false
    }

    override fun onError(error: FacebookException) {
        mLoginInProgress = false
        Crashlytics.logException(error)
        listener.onFacebookSignInFailed()
    }

    override fun onCourierDelivery(response: GraphResponse) {
        // A graph error is logged as an IOException carrying its message and reported as a failed
        // sign-in.
        if (response.error != null) {
            // handle failure
            val facebookRequestError = response.error
            val errorMessage = facebookRequestError.errorMessage
            Crashlytics.logException(IOException(errorMessage))
            listener.onFacebookSignInFailed()
        } else {
            // get the fetched data
            val jsonObject = response.jsonObject
            val request = response.request
            val token = request.accessToken
            onFacebookDataFetched(jsonObject, token)
        }
    }

    private fun onFacebookDataFetched(jsonObject: JSONObject,
                                      token: AccessToken) {

        val activity = this@FacebookAccountComponent.activityReference.get()
        val secondaryApp = activity?.application as UserManagerRef?

        var email: String? = null
        // Email is optional and passed as null when absent, while name is read unconditionally, so
        // getString throws JSONException if the response has no name.
        if (jsonObject.has("email")) {
            email = jsonObject.getString("email")
        }

        // The profile picture address is built from the token's user id.
        secondaryApp?.userManager?.login(email,
                jsonObject.getString("name"),
                "https://graph.facebook.com/" + token.userId + "/picture?type=normal",
                LoginType.FACEBOOK)

        listener.onFacebookSignInSuccess(token)
    }

    interface Listener {
        fun onFacebookSignInSuccess(token: AccessToken)

        fun onFacebookSignInFailed()
    }

    companion object {

        private val READ_PERMISSIONS = Arrays.asList("email", "public_profile")
        private val PUBLISH_PERMISSIONS = listOf("publish_actions")

        fun getReadPermissions(): List<String> {
            return READ_PERMISSIONS
        }

        fun getPublishPermissions(): List<String> {
            return PUBLISH_PERMISSIONS
        }
    }
}
