/*
 * Supplies LoginViewModel to a ViewModelProvider, passing the Dispatcher, RegistrationValidator
 * and UserBackend held by the constructor into each new instance.
 */
package eu.eldenia.registration.ui.model.factory

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import courier.Dispatcher

import eu.eldenia.registration.network.UserBackend
import eu.eldenia.registration.ui.model.LoginViewModel
import eu.eldenia.registration.util.RegistrationValidator

class LoginViewModelFactory(private val dispacher: Dispatcher,
                            private val validator: RegistrationValidator,
                            private val userBackend: UserBackend) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast below holds because this check ensures T is LoginViewModel or one of
        // its supertypes; other classes get IllegalArgumentException.
        if (modelClass.isAssignableFrom(LoginViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return LoginViewModel(dispacher, validator, userBackend) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
