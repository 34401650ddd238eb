/* Stand-in for the "courier" library's Dispatcher (library not served): makes the Couriers of one activity;
 * their work runs on a shared thread pool, results come back on the main thread while the activity lives,
 * and the running exchanges are cancelled when the activity is destroyed. */
package courier;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Dispatcher {
    static final ExecutorService POOL = Executors.newCachedThreadPool();
    final Handler main = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final Set<Exchange> open = new HashSet<>();
    private boolean watching;
    private boolean destroyed;

    public Dispatcher(Activity activity) {
        this.activity = activity;
    }

    public <I, O> Courier<I, O> createCourier(Terminal<I, O> terminal, Receiver<? super O> receiver) {
        return new Courier<>(this, terminal, receiver);
    }

    synchronized Exchange open() {
        if (!watching) {
            watching = true;
            activity.getApplication().registerActivityLifecycleCallbacks(new Watcher());
        }
        Exchange exchange = new Exchange(activity);
        open.add(exchange);
        return exchange;
    }

    /** True if the result of this exchange is still wanted. */
    synchronized boolean close(Exchange exchange) {
        return open.remove(exchange) && !destroyed;
    }

    private void onDestroyed() {
        List<Exchange> running;
        synchronized (this) {
            destroyed = true;
            running = new ArrayList<>(open);
            open.clear();
        }
        for (Exchange e : running) e.cancel();
    }

    private final class Watcher implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityDestroyed(Activity a) {
            if (a != activity) return;
            a.getApplication().unregisterActivityLifecycleCallbacks(this);
            onDestroyed();
        }
        @Override public void onActivityCreated(Activity a, Bundle b) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
    }
}
