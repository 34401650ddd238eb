/*
 * Keeps a retained fragment connected to the sonar communication service and hands its
 * DeeperBinder to callers. onAttach stores the context and the LocalBroadcastManager. onCreate
 * registers a receiver for the service-ready broadcast and starts the service. When that broadcast
 * arrives the fragment binds, and onServiceConnected acquires the binder, flushes queued
 * binder-ready callbacks and runs any scan requested before the binder existed. Scan results are
 * cached in fields and pushed to a weakly held listener, so a listener set later still receives
 * the undelivered batch.
 */
package com.lanreren.deeper.presentation;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.lanreren.deeper.communication.DeeperBinder;
import com.lanreren.deeper.communication.DeeperCommunicationService;
import com.lanreren.deeper.communication.DeeperConnector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Common connection code for fragments which talk to the sonar devices
 */
@Deprecated
final public class DeeperConnectionSupportFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; notifyBinderReady and deliverScanResults do nothing
     * while it is null, so nothing is delivered to a detached host.
     */
    private Context context;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * True between bindService and unbindService; it stops a second unbind and tells
     * onServiceDisconnected whether to restart the service.
     */
    private boolean bound;

    private DeeperBinder binder;

    /**
     * Held weakly, so a caller that keeps no reference of its own may be collected before the
     * binder arrives; the list is emptied after each notification.
     */
    private ArrayList<WeakReference<OnBinderReadyCallback>> binderReadyCallbacks =
            new ArrayList<>();

    /**
     * A value of 0 means no scan is pending, so startScan(0) before connection leaves nothing
     * pending.
     */
    private int pendingScanMode = 0;
    private WeakReference<DeeperBinder.ScanResultsListener> scanListener;
    /**
     * The last batch from the service, kept until a listener takes it.
     */
    private List<DeeperConnector> scanResults;
    private boolean scanFiltered;

    /**
     * Runs the callback at once when connected; otherwise it is queued until the binder arrives.
     */
    public final void addBinderReadyCallback(OnBinderReadyCallback callback) {
        if (binder != null) {
            callback.onBinderReady(binder);
        } else {
            binderReadyCallbacks.add(new WeakReference<>(callback));
        }
    }

    public boolean isDisconnected() {
        return binder == null;
    }

    public final void startScan(int timeout) {
        if (binder != null) {
            // Results pass through scanResultsListener, which caches them before forwarding.
            // Before connection, a later call overwrites the pending timeout.
            binder.scan(timeout, scanResultsListener);
        } else {
            pendingScanMode = timeout;
        }
    }

    /**
     * Replays any undelivered batch with the filter flag it arrived with.
     */
    public final void setScanResultsListener(DeeperBinder.ScanResultsListener listener) {
        this.scanListener = new WeakReference<>(listener);
        if (scanResults != null) {
            deliverScanResults(scanFiltered);
        }
    }

    public final void clearScanResultsListener() {
        this.scanListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps binder and scan state across host recreation; the next
        // onAttach rebinds through bindToService.
        setRetainInstance(true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanreren.deeper.SERVICE");
        // localBroadcastManager is already set here because onAttach, which calls bindToService,
        // runs before onCreate.
        localBroadcastManager.registerReceiver(scanReceiver, intentFilter);

        // Binding waits for the service's ready broadcast, which scanReceiver handles.
        DeeperCommunicationService.startService(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindFromService();
        // The binder was acquired in onServiceConnected, so it is released once here before the
        // reference is dropped.
        if (binder != null) {
            binder.release();
            binder = null;
        }
        localBroadcastManager.unregisterReceiver(scanReceiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        bindToService();
    }

    /** Binds to the service again if a binder is already held, and notifies pending callbacks */
    public void bindToService() {
        localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());

        // Only rebinds when a binder survives from an earlier attachment; the first binding
        // happens in scanReceiver.
        if (binder != null && !bound) {
            Intent bindIntent = new Intent(this.context, DeeperCommunicationService.class);
            this.context.bindService(bindIntent, serviceConnection, 0);
            bound = true;
        }

        // Flushes callbacks queued while this fragment was detached.
        if (binder != null) {
            // we're already connected to the service, so notify immediately
            notifyBinderReady();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unbindFromService();
        context = null;
    }

    private void unbindFromService() {
        if (bound) {
            // Cleared first, so a repeated call is a no-op.
            bound = false;
            context.unbindService(serviceConnection);
        }
    }

    private void notifyBinderReady() {
        // Callbacks stay queued while detached and are flushed on the next bindToService or
        // connection.
        if (binderReadyCallbacks == null || context == null) {
            return;
        }

        if (binderReadyCallbacks.size() > 0) {
            for (WeakReference<OnBinderReadyCallback> binderReadyWeakReference : binderReadyCallbacks) {
                OnBinderReadyCallback listener = binderReadyWeakReference.get();
                if (listener != null) {
                    listener.onBinderReady(binder);
                }
            }
            // Collected references are dropped together with the delivered ones.
            binderReadyCallbacks.clear();
        }
    }

    private void deliverScanResults(boolean filtered) {
        // Returning early keeps scanResults, so setScanResultsListener can replay it later.
        if (scanListener == null || context == null) {
            return;
        }
        DeeperBinder.ScanResultsListener listener = scanListener.get();
        if (listener != null) {
            listener.onScanResults(scanResults, filtered);
        }
        // The batch is consumed even when the weak listener has been collected, so it is not
        // replayed.
        scanResults = null;
    }

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"com.lanreren.deeper.SERVICE".equals(intent.getAction())) {
                return;
            }

            // service is ready, bind to it
            if (DeeperConnectionSupportFragment.this.context != null) {
                // Flags 0 omit BIND_AUTO_CREATE, so this binding relies on the service that
                // startService already created.
                DeeperConnectionSupportFragment.this.context.bindService(
                        new Intent(DeeperConnectionSupportFragment.this.context, DeeperCommunicationService.class),
                        serviceConnection, 0);
                bound = true;
            }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DeeperBinder) service;

            // Paired with release in onDestroy.
            binder.acquire();

            notifyBinderReady();

            // A pending scan runs only once a listener has been set; otherwise it stays pending.
            if (pendingScanMode != 0 && scanListener != null) {
                int pending = pendingScanMode;
                pendingScanMode = 0;

                binder.scan(pending, scanResultsListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
            // A loss while still bound restarts the service, and its ready broadcast rebinds
            // through scanReceiver.
            if (bound) {
                bound = false;

                DeeperCommunicationService.startService(context);
            }
        }
    };

    private final DeeperBinder.ScanResultsListener scanResultsListener = new DeeperBinder.ScanResultsListener() {
        @Override
        public void onScanResults(List<DeeperConnector> connectors, boolean filtered) {
            // Each batch is cached before delivery, so a listener that is absent now can still
            // receive it through setScanResultsListener.
            scanResults = connectors;
            scanFiltered = filtered;
            deliverScanResults(filtered);
        }

        @Override
        public void onScanComplete() {
        }

        @Override
        public void onScanCancelled() {
        }
    };

    public void connectTo(DeeperConnector connector) {
        // Does nothing while disconnected.
        if (binder != null) {
            binder.updateTransports(connector);
        }
    }
}
