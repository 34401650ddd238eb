/*
 * Validates the four registration fields for emptiness, e-mail format, full name, and a password
 * that matches its confirmation. On success it builds a Registration from the trimmed e-mail, the
 * parsed name, the raw password and the locale. It then logs the user into UserManager as a native
 * login and publishes the login type and the Registration on single-shot events; no backend
 * request is made here.
 */
package eu.eldenia.registration.ui.model

import android.widget.EditText

import eu.eldenia.app.integration.LoginType
import eu.eldenia.app.integration.UserManager
import eu.eldenia.registration.SingleLiveEvent
import eu.eldenia.registration.network.Registration
import eu.eldenia.registration.network.UserBackend
import eu.eldenia.registration.util.FullName
import eu.eldenia.registration.util.RegistrationValidator

internal class RegisterViewModel(private val validator: RegistrationValidator,
                                 private val userManager: UserManager,
                                 userBackend: UserBackend) : NetworkViewModel(userBackend) {

    val provider = SingleLiveEvent<LoginType>()
    val registerStatus = SingleLiveEvent<Registration>()

    fun onClickRegister(fullNameField: EditText, emailField: EditText, passwordField: EditText, passConfirmationField: EditText, locale: String) {
        if (validator.checkNotEmpty(fullNameField, emailField, passwordField, passConfirmationField)
                        .checkEmail(emailField)
                        .checkFullName(fullNameField)
                        .checkPassword(passwordField, passConfirmationField)
                        .isValid) {
            val email = emailField.text.toString().trim { it <= ' ' }
            val password = passwordField.text.toString()
            val name = FullName.parse(fullNameField.text.toString())
            val registration = Registration(email, name.firstName, name.lastName, password, locale)

            // The display name joins the parsed first and last names with a single space.
            userManager.login(email, name.firstName + " " + name.lastName, null, LoginType.NATIVE)
            provider.value = LoginType.NATIVE
            registerStatus.value = registration
        }
    }

}
