/*
 * Creates RegisterViewModel for a ViewModelProvider from the validator, UserManager and
 * UserBackend held by the factory; unlike the login and email confirmation factories, it takes no
 * Dispatcher.
 */
package eu.eldenia.registration.ui.model.factory

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import eu.eldenia.app.integration.UserManager
import eu.eldenia.registration.network.UserBackend
import eu.eldenia.registration.ui.model.RegisterViewModel
import eu.eldenia.registration.util.RegistrationValidator

class RegistrationViewModelFactory(private val validator: RegistrationValidator,
                            private val userManager: UserManager,
                            private val userBackend: UserBackend): ViewModelProvider.Factory{
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only RegisterViewModel or a supertype of it passes; any other requested class ends in
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(RegisterViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RegisterViewModel(validator, userManager, userBackend) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")

    }

}
