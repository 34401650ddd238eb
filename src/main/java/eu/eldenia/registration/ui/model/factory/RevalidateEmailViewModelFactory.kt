/*
 * Gives a ViewModelProvider RevalidateEmailViewModel instances, each receiving the same
 * RegistrationValidator and UserBackend the factory was built with.
 */
package eu.eldenia.registration.ui.model.factory

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import eu.eldenia.registration.network.UserBackend
import eu.eldenia.registration.ui.model.RevalidateEmailViewModel
import eu.eldenia.registration.util.RegistrationValidator

class RevalidateEmailViewModelFactory(private val validator: RegistrationValidator,
                                      private val userBackend: UserBackend) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True for RevalidateEmailViewModel and its supertypes, so the cast below matches T;
        // anything else throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(RevalidateEmailViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RevalidateEmailViewModel(validator, userBackend) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
