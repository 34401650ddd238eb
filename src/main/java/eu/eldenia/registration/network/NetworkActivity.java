/*
 * Base activity that, on construction, creates an HTTP terminal and a dispatcher tied to this
 * activity, and joins them into a courier whose HttpResult values come back to this activity as
 * receiver.
 */
package eu.eldenia.registration.network;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import courier.Courier;
import courier.Dispatcher;
import courier.Hub;
import courier.Receiver;
import courier.Terminal;

import retrofit2.Call;

public abstract class NetworkActivity<T> extends FragmentActivity implements Hub, Receiver<HttpResult<T>> {
    private final HttpTerminal<T> mHttpTerminal = new HttpTerminal<>();
    private final Dispatcher mDispatcher = new Dispatcher((Activity) this);
    /**
     * Must stay below the two fields above, because field initializers run in declaration order.
     */
    private final Courier<Call<T>, HttpResult<T>> courier = mDispatcher.createCourier((Terminal) mHttpTerminal, (Receiver) this);
}
