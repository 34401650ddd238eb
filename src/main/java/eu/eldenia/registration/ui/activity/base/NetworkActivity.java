/*
 * Base activity that builds an HTTP terminal and a dispatcher bound to itself, then links them
 * into a courier that delivers HttpResult values back to this activity as its receiver. Subclasses
 * send calls through getCourier, and the Hub contract is met through getDispatcher. It also caches
 * view lookups by id.
 */
package eu.eldenia.registration.ui.activity.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import courier.Courier;
import courier.Dispatcher;
import courier.Hub;
import courier.Receiver;
import courier.Terminal;

import eu.eldenia.registration.network.HttpResult;
import eu.eldenia.registration.network.HttpTerminal;

import java.util.HashMap;

import retrofit2.Call;

public abstract class NetworkActivity<T> extends FragmentActivity implements Hub, Receiver<HttpResult<T>> {
  private HashMap _$_findViewCache;
  private final HttpTerminal<T> mHttpTerminal;
  private final Dispatcher mDispatcher;
  private final Courier<Call<T>, HttpResult<T>> courier;

  public final Courier<Call<T>, HttpResult<T>> getCourier() {
    return this.courier;
  }

  @Override
  public Dispatcher getDispatcher() {
    return this.mDispatcher;
  }

  public NetworkActivity() {
    super();
    this.mHttpTerminal = new HttpTerminal<>();
    this.mDispatcher = new Dispatcher((Activity) this);
    // Must run after the terminal and dispatcher are assigned, since it passes both.
    this.courier = this.mDispatcher.createCourier((Terminal) this.mHttpTerminal, (Receiver) this);
  }

  /**
   * Creates the map on first use; a view found by findViewById is stored by id and returned on
   * later calls without another search. A null result is stored as well, but the null check makes
   * the next call search again.
   */
  public View _$_findCachedViewById(int id) {
    if (this._$_findViewCache == null) {
        this._$_findViewCache = new HashMap();
    }

    View view = (View)this._$_findViewCache.get(Integer.valueOf(id));
    if (view == null) {
        view = this.findViewById(id);
        this._$_findViewCache.put(Integer.valueOf(id), view);
    }

    return view;
}
}
