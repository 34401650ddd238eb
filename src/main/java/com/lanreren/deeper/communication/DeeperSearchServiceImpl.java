/*
 * Process-wide singleton that starts and binds DeeperCommunicationService, runs scans through the
 * returned DeeperBinder and relays results to one weakly held listener. Until onServiceConnected
 * supplies the binder, startScan only sets scanPending, and the connection callback then runs the
 * deferred scan. Incoming results go through onScanResults, which moves the connected deeper to
 * the front and caches the list so a listener attached later still receives it once. release
 * unbinds, unregisters the broadcast receiver and clears the singleton, so the next getInstance
 * builds a fresh instance.
 */
package com.lanreren.deeper.communication;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.lanreren.deeper.communication.DeeperBinder.ScanResultsListener;
import com.lanreren.deeper.presentation.OnBinderReadyCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeeperSearchServiceImpl implements ScanResultsListener, DeeperSearchService {

    /**
     * Set when a bind succeeds; unbindFromService and onServiceDisconnected act only while it is
     * true.
     */
    private boolean serviceBound;
    private boolean scanning;
    /**
     * Records a startScan that arrived before the binder; consumed in onServiceConnected.
     */
    private boolean scanPending;
    private DeeperBinder binder;
    private ArrayList<WeakReference<OnBinderReadyCallback>> binderCallbacks =
            new ArrayList<>();
    /**
     * Latest scan results; notifyResults hands them over once and then sets this to null.
     */
    private List<DeeperConnector> foundConnectors;
    /**
     * Held weakly so the listener can be garbage collected; every dispatch checks get() for null
     * first.
     */
    private WeakReference<ScanResultsListener> resultsListener;
    private static DeeperSearchService instance;
    private Context context;

    private DeeperSearchServiceImpl(Context context) {
        Context aContext = context.getApplicationContext();
        // With no application context the constructor stops here, context stays null, and
        // notifyResults and notifyBinderReady then do nothing.
        if (aContext == null) {
            return;
        }
        this.context = aContext;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanreren.deeper.SERVICE");
        LocalBroadcastManager.getInstance(aContext).registerReceiver(serviceReceiver, intentFilter);
        if (!isServiceRunning(aContext, DeeperCommunicationService.class)) {
            DeeperCommunicationService.startService(aContext);
        }
        if (binder == null) {
            Intent serviceIntent = new Intent(aContext, DeeperCommunicationService.class);
            // Flag 0 omits BIND_AUTO_CREATE, so the bind does not create the service; that is why
            // it is started explicitly just above.
            serviceBound = aContext.bindService(serviceIntent, serviceConnection, 0);
        }
    }

    /**
     * Not synchronized; one instance lives until release resets the static field.
     */
    public static DeeperSearchService getInstance(Context context) {
        if (instance == null) {
            instance = new DeeperSearchServiceImpl(context);
        }
        return instance;
    }

    @Override
    public void startScan(ScanResultsListener scanResultsListener) {
        if (scanResultsListener == null) {
            return;
        }
        setResultsListener(scanResultsListener);
        if (binder != null) {
            // Scan kind 3 is the same kind used for a deferred scan in onServiceConnected.
            runScan(3);
            notifyBinderReady();
        } else {
            scanPending = true;
        }
    }

    private void runScan(int scanKind) {
        scanning = true;
        // A missing listener is only logged; the scan still starts.
        if (resultsListener == null || resultsListener.get() == null) {
            L.privateLog.error("Deepers search started without search results listener");
        }
        if (binder != null) {
            binder.scan(scanKind, this);
        }
    }

    private void setResultsListener(ScanResultsListener resultsListener) {
        if (resultsListener == null) {
            return;
        }
        this.resultsListener = new WeakReference<>(resultsListener);
        // Hand the last known results to the new listener
        if (foundConnectors != null) {
            // Cached results count as finished when no scan is running; notifyResults then clears
            // the cache, so each cached list reaches at most one new listener.
            notifyResults(!scanning);
        }
    }

    public void clearListener() {
        resultsListener = null;
    }

    @Override
    public void release() {
        unbindFromService();
        clearListener();
        if (context != null && serviceReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(serviceReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
        context = null;
        // Clears the static field only if it still points at this object.
        if (instance == this) {
            instance = null;
        }
    }

    private void unbindFromService() {
        if (context != null && serviceBound) {
            // The flag is cleared before unbinding so a later release does not unbind twice.
            serviceBound = false;
            context.unbindService(serviceConnection);
        }
    }

    private void notifyBinderReady() {
        // Each live callback gets the binder once, dead references are skipped, and the list is
        // emptied afterwards.
        if (context != null && !binderCallbacks.isEmpty()) {
            for (WeakReference<OnBinderReadyCallback> callbackRef : binderCallbacks) {
                OnBinderReadyCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onBinderReady(binder);
                }
            }
            binderCallbacks.clear();
        }
    }

    private void notifyResults(boolean isScanFinished) {
        if (context != null && foundConnectors != null) {
            if (resultsListener != null && resultsListener.get() != null) {
                resultsListener.get().onScanResults(foundConnectors, isScanFinished);
            }
            // The cache is cleared even when the listener has been collected, so those results are
            // dropped.
            foundConnectors = null;
        }
    }

    BroadcastReceiver serviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"com.lanreren.deeper.SERVICE".equals(intent.getAction())) {
                return;
            }
            // This context is the receiver's parameter, which shadows the outer field, so the
            // rebind uses the broadcasting context.
            if (context != null) {
                context.bindService(new Intent(context, DeeperCommunicationService.class),
                        serviceConnection, 0);
                serviceBound = true;
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName varName, IBinder service) {
            // The cast expects the service to hand back a DeeperBinder in this process; acquire is
            // called on every connection.
            binder = (DeeperBinder) service;
            binder.acquire();
            if (scanPending) {
                runScan(3);
                notifyBinderReady();
                scanPending = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName varName) {
            binder = null;
            // While still marked bound, a lost connection restarts the service; with binder null,
            // later startScan calls are deferred again.
            if (serviceBound && context != null) {
                DeeperCommunicationService.startService(context);
                serviceBound = false;
            }
        }
    };

    private static boolean isServiceRunning(Context context, Class serviceClass) {
        ActivityManager manager = (ActivityManager)
                context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Matches by fully qualified class name against every running service the system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onScanResults(List<DeeperConnector> deepers, boolean isScanFinished) {
        L.privateLog.verbose("Deepers found count: " + deepers.size() + ", isScanFinished: " + isScanFinished + ", MAC's: " + Arrays.toString(deepers.toArray()));
        // Results are cached and also forwarded immediately; the cache stays set here, so a
        // listener attached later receives this list again through setResultsListener.
        scanning = !isScanFinished;
        foundConnectors = prioritizeConnected(deepers);
        if (resultsListener != null && resultsListener.get() != null) {
            resultsListener.get().onScanResults(foundConnectors, isScanFinished);
        }
    }

    // Moves the currently connected deeper to the front of the list
    private List<DeeperConnector> prioritizeConnected(List<DeeperConnector> deepers) {
        List<DeeperConnector> prioritizedDeepers = new ArrayList<>(deepers);
        // If nothing is connected, or no address matches, the original list is returned rather
        // than the copy.
        if (getConnectedDeeper() != null) {
            for (DeeperConnector connector : prioritizedDeepers) {
                // Example: scan [A, B, C] while B is connected gives [B', A, C], where B' is the
                // binder's connector object; returning right after the edit keeps the for-each
                // loop from continuing over the changed list.
                if (connector.getAddress().equals(getConnectedDeeper().getAddress())) {
                    prioritizedDeepers.remove(connector);
                    prioritizedDeepers.add(0, getConnectedDeeper());
                    return prioritizedDeepers;
                }
            }
        }
        return deepers;
    }

    @Override
    public void onScanComplete() {
        scanning = true;
        if (resultsListener != null && resultsListener.get() != null) {
            resultsListener.get().onScanComplete();
        }
    }

    @Override
    public void onScanCancelled() {
        // A cancelled scan marks scanning false, so cached results handed to a new listener count
        // as finished.
        scanning = false;
        if (resultsListener != null && resultsListener.get() != null) {
            resultsListener.get().onScanCancelled();
        }
    }

    private DeeperConnector getConnectedDeeper() {
        if (binder != null) {
            return binder.getConnector();
        }
        return null;
    }
}
