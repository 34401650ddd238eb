/*
 * Validates a forgot-password e-mail field and publishes the backend's resetPassword Call on
 * errorInfo; as a Retrofit Call, it does nothing until something executes or enqueues it.
 * onDataReceived turns a parsed ErrorInfo into either the success flag or an error.
 */
package eu.eldenia.registration.ui.model

import android.arch.lifecycle.ViewModel
import android.widget.EditText

import eu.eldenia.registration.SingleLiveEvent
import eu.eldenia.registration.network.Email
import eu.eldenia.registration.network.ErrorInfo
import eu.eldenia.registration.network.UserBackend
import eu.eldenia.registration.network.UserBackendError
import eu.eldenia.registration.ui.view.CustomTextInputLayout
import eu.eldenia.registration.util.RegistrationValidator

import retrofit2.Call

class ResetPasswordViewModel(private val validator: RegistrationValidator, private val userBackend: UserBackend) : ViewModel() {

    val dataReceivedSuccessfully = SingleLiveEvent<Boolean>()
    val errorData = SingleLiveEvent<UserBackendError>()
    val errorInfo = SingleLiveEvent<Call<ErrorInfo>>()

    /**
     * Both events start with a value: no error and no success yet.
     */
    init {
        errorData.value = null
        dataReceivedSuccessfully.value = false
    }

    fun onDataReceived(info: ErrorInfo?) {
        // Only an errorCode of exactly 0 counts as success; a code such as 3 becomes
        // UserBackendError.fromCode(3), and a missing ErrorInfo or code publishes a null error.
        if (info?.errorCode != null && info.errorCode == 0) {
            dataReceivedSuccessfully.value = true
        } else {
            errorData.value = if (info?.errorCode != null) {
                UserBackendError.fromCode(info.errorCode)
            } else {
                null
            }
        }
    }

    fun onClickForgotPassword(mEmailField: EditText, emailLayout: CustomTextInputLayout? = null) {
        emailLayout?.error = null
        if (validator.checkNotEmpty(mEmailField).checkEmail(mEmailField).setErrorLabels(emailLayout).isValid) {
            val email = mEmailField.text.toString().trim({ it <= ' ' })
            errorInfo.value = userBackend.resetPassword(Email(email))
        }
    }
}
