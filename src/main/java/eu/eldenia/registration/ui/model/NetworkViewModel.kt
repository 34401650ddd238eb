/*
 * Polls the backend for user data every 5000 ms on a Handler until the e-mail status reads
 * "validated", then marks tokenData validated, fires isValidated and stops itself.
 * startUserConfirmCheckTask and stopTask share the token, handler, runnable and isPingingActive
 * state, and onCleared calls stopTask so the loop does not outlive the model. The class also
 * resends the verification e-mail to a remembered address.
 */
package eu.eldenia.registration.ui.model

import android.arch.lifecycle.ViewModel
import android.os.Handler

import eu.eldenia.app.integration.LoginType
import eu.eldenia.app.integration.TokenData
import eu.eldenia.registration.SingleLiveEvent
import eu.eldenia.registration.network.Email
import eu.eldenia.registration.network.UserBackend
import eu.eldenia.registration.network.UserData

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class NetworkViewModel(private val userBackend: UserBackend) : ViewModel() {
    val isValidated: SingleLiveEvent<Boolean?> = SingleLiveEvent()
    var loginType: LoginType? = null
    var token: String? = null
        private set
    private var email: String? = null
    private var runnable: Runnable? = null
    var tokenData: TokenData? = null

    private var isPingingActive: Boolean = false
    var handler: Handler? = null
        private set

    private fun initRunnable() {
        runnable = object : Runnable {
            override fun run() {
                // Without a token no request is made, but the loop still reschedules itself.
                token?.let {
                    userBackend.getUserData(it).enqueue(object : Callback<UserData> {
                        override fun onResponse(call: Call<UserData>?, response: Response<UserData>?) {
                            if (response != null && response.isSuccessful) {
                                val body = response.body()
                                if (body != null && body.emailStatus == "validated") {
                                    // If tokenData is null, it stays null, and only isValidated
                                    // reports the change.
                                    tokenData = tokenData?.copy(validated = true)
                                    isValidated.value = true
                                    stopTask()
                                }
                            }
                        }

                        // Failures are ignored, and polling carries on with the next scheduled
                        // run.
                        override fun onFailure(call: Call<UserData>?, t: Throwable?) {}
                    })
                }
                // The next run is scheduled without waiting for the response, so requests can
                // overlap when one takes longer than 5000 ms.
                handler?.postDelayed(this, 5000)
            }
        }
    }

    fun startUserConfirmCheckTask(token: String? = null) {
        // A null argument keeps the stored token, and a call while polling is active only swaps
        // the token that the running loop reads next.
        token?.let {
            this.token = it
        }

        if (!isPingingActive) {
            // Handler() binds to the calling thread's Looper, so this must be called on a thread
            // that has one.
            handler = Handler()
            initRunnable()
            handler?.post(runnable)
            isPingingActive = true
        }
    }

    fun sendEmailValidationLink(email: String? = null) {
        // A null argument resends to the last remembered address, and if none was ever given,
        // nothing is sent.
        email?.let {
            this.email = it
        }
        this.email?.let {
            userBackend.resendVerificationEmail(Email(it)).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {

                }

                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                }
            })
        }
    }

    fun stopTask() {
        // Nulling the handler also turns the runnable's own postDelayed into a no-op.
        handler?.removeCallbacks(runnable)
        handler = null
        runnable = null
        isPingingActive = false
    }

    override fun onCleared() {
        super.onCleared()
        stopTask()
    }
}
