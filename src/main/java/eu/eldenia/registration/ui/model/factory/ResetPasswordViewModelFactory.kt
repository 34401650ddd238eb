/*
 * Hands a ViewModelProvider new ResetPasswordViewModel instances built from the
 * RegistrationValidator and UserBackend stored at construction.
 */
package eu.eldenia.registration.ui.model.factory

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import eu.eldenia.registration.network.UserBackend
import eu.eldenia.registration.ui.model.ResetPasswordViewModel
import eu.eldenia.registration.util.RegistrationValidator

class ResetPasswordViewModelFactory(private val validator: RegistrationValidator,
                                    private val userBackend: UserBackend): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passing this check is what lets the cast below return T; a request for any unrelated
        // class throws instead.
        if (modelClass.isAssignableFrom(ResetPasswordViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ResetPasswordViewModel(validator, userBackend) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
