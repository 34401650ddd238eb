/*
 * Validates the revalidation e-mail field and publishes a Retrofit Call that resends the
 * verification e-mail; the Call runs only once an observer executes or enqueues it.
 */
package eu.eldenia.registration.ui.model

import android.arch.lifecycle.ViewModel
import android.widget.EditText

import eu.eldenia.registration.SingleLiveEvent
import eu.eldenia.registration.network.Email
import eu.eldenia.registration.network.UserBackend
import eu.eldenia.registration.util.RegistrationValidator

import okhttp3.ResponseBody

import retrofit2.Call

class RevalidateEmailViewModel(private val validator: RegistrationValidator, private val userBackend: UserBackend) : ViewModel() {
    val status = SingleLiveEvent<Call<ResponseBody>>()

    fun onClickSendValidationEmail(revalidateEmail: EditText) {
        if (validator.checkNotEmpty(revalidateEmail).checkEmail(revalidateEmail).isValid) {
            // Unlike the other forms, the text is used untrimmed, and no error labels are set when
            // validation fails.
            val email = revalidateEmail.text.toString()
            val revalidationRequest = userBackend.resendVerificationEmail(Email(email))
            status.value = revalidationRequest
        }
    }
}
