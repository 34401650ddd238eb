package eu.eldenia.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An util which exposes the {@code REPORT_UPDATE} broadcast. Its id can be saved
 * inside activity saveState Bundles, so a restarted activity gets back the same observer
 * instance as long as it was not disposed. A received event can only be retrieved once:
 * if the listener was notified, it will not receive the event again.
 */
public class FirmwareUpdateFinishObserver extends BroadcastReceiver {

    /**
     * Handles a "Update Finished" event.
     */
    public interface Listener {

        void onUpdateFinished();
    }

    private static final String EXTRA_OBSERVER_ID = FirmwareUpdateFinishObserver.class.getName();
    private static final Map<String, FirmwareUpdateFinishObserver> observers = new HashMap<>();

    private final Handler handler;
    private final LocalBroadcastManager broadcastManager;
    private final AtomicReference<Intent> pendingIntent = new AtomicReference<>();
    private final String observerId;
    private Listener listener;
    private boolean registered = false;

    /**
     * Retrieves previously allocated {@code FirmwareUpdateFinishObserver} if available
     * or allocates new one.
     * @param handler handler to call the listener on.
     * @param broadcastManager broadcast manager to register the observer at
     * @param savedState Activity's saved state or {@code null} if no saved state
     * @return new or previously allocated observer
     */
    public static FirmwareUpdateFinishObserver getOrCreate(
            Handler handler,
            LocalBroadcastManager broadcastManager,
            @Nullable
            Bundle savedState
    ) {
        FirmwareUpdateFinishObserver result = findObserver(savedState);
        if (result == null) {
            String observerId = UUID.randomUUID().toString();
            result = new FirmwareUpdateFinishObserver(handler, broadcastManager, observerId);
            result.register();
            observers.put(observerId, result);
        }
        return result;
    }

    /**
     * Find existing observer registered with the provided state
     * @param savedState previously saved state
     * @return found observer or null
     */
    private static FirmwareUpdateFinishObserver findObserver(@Nullable Bundle savedState) {
        if (savedState == null) {
            return null;
        }
        String observerId = savedState.getString(EXTRA_OBSERVER_ID, null);
        if (observerId == null) {
            return null;
        }
        return observers.get(observerId);
    }

    private FirmwareUpdateFinishObserver(Handler handler, LocalBroadcastManager broadcastManager,
                                         String observerId) {
        this.handler = handler;
        this.broadcastManager = broadcastManager;
        this.observerId = observerId;
    }

    /**
     * Registers a listener which is notified when a pending
     * {@code REPORT_UPDATE} event is present. If the listener is
     * registered and the event is delivered while the observer is registered,
     * it is handled automatically.
     * @param listener listener to be registered and notified
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        deliverPendingIntent();
    }

    /**
     * Saves its id to provided {@code Bundle}. Should be invoked
     * when host's activity {@code onSaveInstanceState()} is called.
     * @param state bundle to save the state to
     */
    public final void saveState(Bundle state) {
        state.putString(EXTRA_OBSERVER_ID, observerId);
    }

    /**
     * Disposes its resources and unregisters from service intents.
     * WARNING: this must be called when host's activity is no longer used or the
     * resources won't be released.
     * Should be e.g. invoked inside activity's {@code onDestroy}.
     */
    public final void dispose() {
        unregister();
        observers.remove(observerId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        pendingIntent.set(intent);
        notifyListenerAsync();
    }

    private void register() {
        if (!registered) {
            registered = true;
            broadcastManager.registerReceiver(this,
                    new IntentFilter("com.lanreren.deeper.communication.REPORT_UPDATE"));
        }
    }

    private void unregister() {
        if (registered) {
            registered = false;
            broadcastManager.unregisterReceiver(this);
        }
    }

    private void notifyListenerAsync() {
        handler.post(this::deliverPendingIntent);
    }

    private void deliverPendingIntent() {
        if (!registered) {
            return;
        }
        if (listener == null) {
            return;
        }
        Intent intent = pendingIntent.getAndSet(null);
        if (intent == null) {
            return;
        }
        listener.onUpdateFinished();
    }
}
