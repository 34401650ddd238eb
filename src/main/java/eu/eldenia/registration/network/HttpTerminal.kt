/*
 * Runs a Retrofit call synchronously inside an exchange and wraps the outcome in an HttpResult.
 */
package eu.eldenia.registration.network

import courier.CancellationListener
import courier.Exchange
import courier.Terminal
import java.io.IOException
import retrofit2.Call

class HttpTerminal<T> : Terminal<Call<T>, HttpResult<T>> {
    override fun exchange(exchange: Exchange, call: Call<T>): HttpResult<T> {
        // Registering the canceller before execute lets cancelling the exchange abort the blocking
        // call.
        exchange.addCancellationListener(CallCanceller(call))
        return try {
            val response = call.execute()
            HttpResult.fromResponse(response)
        } catch (ioe: IOException) {
            HttpResult.fromError(ioe)
        }
    }

    /**
     * FetchAccountData also uses this class for both of its calls.
     */
    class CallCanceller(private val mCall: Call<*>) : CancellationListener {
        override fun onCancel() {
            mCall.cancel()
        }
    }
}
