/*
 * Checks one email field through the validator chain and sets error labels on the given layout.
 * Only on a valid result does it read the trimmed address.
 */
package eu.eldenia.registration.ui.model

import android.arch.lifecycle.ViewModel
import android.widget.EditText

import courier.Dispatcher

import eu.eldenia.registration.network.UserBackend
import eu.eldenia.registration.ui.view.CustomTextInputLayout
import eu.eldenia.registration.util.RegistrationValidator

internal class EmailInputConfirmationViewModel(dispacher: Dispatcher,
                                               private val validator: RegistrationValidator,
                                               userBackend: UserBackend) : ViewModel() {


    fun sendEmail(emailEditText: EditText, errorLayout: CustomTextInputLayout) {
        if (validator.checkNotEmpty(emailEditText).checkEmail(emailEditText).setErrorLabels(errorLayout).isValid) {
            val email = emailEditText.text.toString().trim { it <= ' ' }
        }
    }
}
