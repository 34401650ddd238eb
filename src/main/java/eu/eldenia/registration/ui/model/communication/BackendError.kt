/*
 * Pairs a numeric error code with an optional UserBackendError, which may be null.
 */
package eu.eldenia.registration.ui.model.communication

import eu.eldenia.registration.network.UserBackendError

data class BackendError(val errorCode: Int, val backendError: UserBackendError?)
