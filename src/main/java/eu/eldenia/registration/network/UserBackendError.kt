/*
 * Names the error codes that the backend returns in ErrorInfo.
 */
package eu.eldenia.registration.network

enum class UserBackendError {
    EMAIL_NOT_FOUND,
    DUPLICATE_EMAIL,
    INCORRECT_CREDENTIALS,
    INVALID_TOKEN,
    CANNOT_ADD_AUTHENTICATION;

    companion object {
        /**
         * Codes 1 to 5 map in declaration order. Null or any other code, such as 0 or 6, gives
         * null.
         */
        fun fromCode(code: Int?) = when (code) {
            1 -> EMAIL_NOT_FOUND
            2 -> DUPLICATE_EMAIL
            3 -> INCORRECT_CREDENTIALS
            4 -> INVALID_TOKEN
            5 -> CANNOT_ADD_AUTHENTICATION
            else -> null
        }
    }
}
