/*
 * Validates the native login fields and, when they pass, starts an asynchronous account fetch
 * through a courier that the dispatcher builds from FetchAccountData and an inner
 * NativeLoginListener. The listener first publishes each delivered result unchanged, then hands it
 * to UserBackendInterpreter, whose Client callbacks publish account data, connection errors or
 * backend errors on separate single-shot events. isNativeLoginRunning mirrors whether the courier
 * is busy, so the UI can check it before sending again.
 */
package eu.eldenia.registration.ui.model

import android.widget.EditText

import courier.Courier
import courier.Dispatcher
import courier.Receiver

import eu.eldenia.app.integration.LoginType
import eu.eldenia.registration.SingleLiveEvent
import eu.eldenia.registration.network.AccountData
import eu.eldenia.registration.network.FetchAccountData
import eu.eldenia.registration.network.HttpResult
import eu.eldenia.registration.network.NativeAuthentication
import eu.eldenia.registration.network.UserBackend
import eu.eldenia.registration.network.UserBackendError
import eu.eldenia.registration.network.UserBackendInterpreter
import eu.eldenia.registration.ui.model.communication.BackendError
import eu.eldenia.registration.ui.view.CustomTextInputLayout
import eu.eldenia.registration.util.RegistrationValidator

import java.io.IOException

class LoginViewModel(dispacher: Dispatcher, private val validator: RegistrationValidator, userBackend: UserBackend) : NetworkViewModel(userBackend) {
    val provider = SingleLiveEvent<LoginType>()
    val loginValid = SingleLiveEvent<Boolean>()
    val httpResult = SingleLiveEvent<HttpResult<AccountData>>()
    val accDataResult = SingleLiveEvent<AccountData>()
    val ioExceptionResult = SingleLiveEvent<IOException>()
    val backendError = SingleLiveEvent<BackendError>()
    private val courier: Courier<NativeAuthentication, HttpResult<AccountData>?>
    val isNativeLoginRunning: Boolean
        get() = courier.isBusy()

    init {
        courier = dispacher.createCourier(FetchAccountData(), NativeLoginListener())
    }

    fun loginNative(emailField: EditText, passwordField: EditText,
                    emailLayout: CustomTextInputLayout?, passwordLayout: CustomTextInputLayout?) {
        // Errors from an earlier attempt are cleared first, so only the labels set by this
        // validation stay visible.
        emailLayout?.error = null
        passwordLayout?.error = null
        if (validator.checkNotEmpty(emailField, passwordField).checkEmail(emailField).setErrorLabels(emailLayout, passwordLayout).isValid) {
            // The e-mail loses leading and trailing whitespace and control characters, while the
            // password is sent exactly as typed.
            val email = emailField.text.toString().trim { it <= ' ' }
            val password = passwordField.text.toString()
            // Both events fire before the request is queued, so observers learn of the native
            // attempt before any delivery arrives.
            provider.value = LoginType.NATIVE
            loginValid.value = true
            courier.send(NativeAuthentication(email, password))
        }
    }

    fun getEmail(email: String): String {
        return email.trim { it <= ' ' }
    }

    inner class NativeLoginListener : Receiver<HttpResult<AccountData>>, UserBackendInterpreter.Client<AccountData> {

        override fun onCourierDelivery(t: HttpResult<AccountData>?) {
            // httpResult fires even for a null result, and before the interpreter runs.
            httpResult.value = t
            UserBackendInterpreter.process(t, this)
        }

        //region Client
        override fun onDataReceived(accData: AccountData?) {
            // A null payload leaves accDataResult untouched.
            if (accData != null) {
                accDataResult.value = accData
            }
        }

        override fun onConnectionError(e: IOException?) {
            ioExceptionResult.value = e
        }

        override fun onBackendError(errorCode: Int, error: UserBackendError?) {
            backendError.value = BackendError(errorCode, error)
        }
    }
}
