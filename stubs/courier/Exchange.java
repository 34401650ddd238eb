/* Stand-in for the "courier" library's Exchange (library not served): what a Terminal gets while it runs:
 * the application context, and cancellation listeners that run when the owning screen is destroyed. */
package courier;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Exchange {
    private final Context applicationContext;
    private final List<CancellationListener> listeners = new ArrayList<>();
    private boolean cancelled;

    public Exchange(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void addCancellationListener(CancellationListener listener) {
        boolean now;
        synchronized (this) {
            now = cancelled;
            if (!now) listeners.add(listener);
        }
        if (now) listener.onCancel();
    }

    void cancel() {
        List<CancellationListener> toRun;
        synchronized (this) {
            cancelled = true;
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (CancellationListener l : toRun) l.onCancel();
    }
}
