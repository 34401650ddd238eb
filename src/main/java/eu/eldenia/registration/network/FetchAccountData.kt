/*
 * Logs in with native credentials, fetches the user's profile with the returned token, and merges
 * both into one AccountData result. The backend comes from the exchange's application context cast
 * to RegistrationModule, so that context must be of that type. Each Retrofit call is registered
 * with the exchange through a CallCanceller before it runs, so cancelling the exchange cancels the
 * call in flight. IOExceptions become error results and HTTP failures keep their error body. A
 * missing body at any step yields null.
 */
package eu.eldenia.registration.network

import courier.Exchange
import courier.Terminal
import eu.eldenia.registration.RegistrationModule
import java.io.IOException
import retrofit2.Response

class FetchAccountData : Terminal<NativeAuthentication, HttpResult<AccountData>?> {
    override fun exchange(exchange: Exchange, authentication: NativeAuthentication): HttpResult<AccountData>? {
        val backend = (exchange.applicationContext as RegistrationModule).userBackend

        return backend.nativeLogin(authentication).let {
            exchange.addCancellationListener(HttpTerminal.CallCanceller(it))
            try {
                var result0: HttpResult<AccountData>? = null

                // The login call runs synchronously; its IOException is caught by the outer catch.
                val response = it.execute()
                if (response.isSuccessful) {
                    val tokenData = response.body()

                    // The profile request needs the login token. When the login body is null, no
                    // request is made and the result stays null.
                    if (tokenData != null) backend.getUserData(tokenData.token).also {
                    exchange.addCancellationListener(HttpTerminal.CallCanceller(it))

                        result0 = try {
                            val response0 = it.execute()
                            if (response0.isSuccessful) {
                                val userData0 = response0.body()

                                // The email in the result comes from the authentication request,
                                // not from the profile response.
                                applyIfBothNonNull(tokenData, userData0) { safeToken, safeUser ->
                                    val userData = UserData(
                                            safeUser.userId,
                                            authentication.email,
                                            safeUser.name,
                                            safeUser.familyName,
                                            safeUser.emailStatus
                                    )
                                    val accountData = AccountData(safeToken, userData)
                                    val response1 = Response.success(accountData)
                                    HttpResult.fromResponse(response1)
                                }
                            } else {
                                // Profile failures keep their HTTP status code; a null error body
                                // gives a null result.
                                response0.errorBody()?.let {
                                    val errorResponse = Response.error<AccountData>(response0.code(), it)
                                    HttpResult.fromResponse(errorResponse)
                                }
                            }
                        } catch (ioe: IOException) {
                            HttpResult.fromError(ioe)
                        }
                    }
                } else
                    response.errorBody()?.let {
                        // Authentication failed
                        val errorResponse = Response.error<AccountData>(it, response.raw())
                        result0 = HttpResult.fromResponse(errorResponse)
                    }

                result0
            } catch (ioe: IOException) {
                HttpResult.fromError(ioe)
            }
        }
    }

    /**
     * Example: (token, null) returns null without calling function.
     */
    private fun <T1, T2, R> applyIfBothNonNull(t1: T1?, t2: T2?, function: (T1, T2) -> R) =
            if (t1 != null && t2 != null)
                function(t1, t2)
            else null
}
