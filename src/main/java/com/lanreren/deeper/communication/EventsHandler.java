/*
 * Handler that moves connector state changes and scan results onto its looper thread and fans the
 * results out to registered scan listeners. Producers call postConnectorUpdate or postResults from
 * any thread; handleMessage applies them. Listeners are grouped under a request kind: registering
 * a different kind ends the current group with an empty final result and issues a new pending id,
 * and result messages carrying an older id are dropped.
 */
package com.lanreren.deeper.communication;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class EventsHandler extends Handler {

    private final ArrayList<DeeperBinder.ScanResultsListener> listeners = new ArrayList<>();
    /**
     * Ids start at 1, so the 0 that getActiveRequestId returns when no listeners are registered
     * never matches an issued id.
     */
    private final AtomicInteger requestCounter = new AtomicInteger(1);
    private int activeRequestId;
    private int pendingRequestId;

    public EventsHandler() {
        super();
    }

    @Override
    public void handleMessage(Message msg) {
        int mask;
        final DeeperConnector deeper;

        switch (msg.what) {

            // arg1 carries the expected flag mask and arg2 the new state; listeners are notified
            // only when the connector's flags equal that mask after setState.
            case 301:
                mask = msg.arg1;
                deeper = (DeeperConnector)msg.obj;
                deeper.setState(msg.arg2);
                if (deeper.getStatusFlags() == mask) {
                    deeper.notifyStateChanged();
                }
                break;

            case 302:
                // Final results for a stale request id, or with no listeners, are discarded.
                if ((msg.arg1 == pendingRequestId) && (listeners.size() > 0)) {
                    dispatchResults((List<DeeperConnector>)msg.obj, true);
                }
                break;

            case 303:
                if ((msg.arg1 == pendingRequestId) && (listeners.size() > 0)) {
                    dispatchResults((List<DeeperConnector>)msg.obj, false);
                }
                break;
        }

        super.handleMessage(msg);
    }

    final void postConnectorUpdate(DeeperConnector deeper, int mask, int bits) {
        obtainMessage(301, mask, bits, deeper).sendToTarget();
    }

    final void postResults(List<DeeperConnector> items, int requestId, boolean done) {
        obtainMessage(done?302:303, requestId, 0, items).sendToTarget();
    }

    /**
     * A final dispatch also calls onScanCancelled on each listener and then empties the list, so
     * the next registration starts a new request.
     */
    final void dispatchResults(List<DeeperConnector> items, boolean done) {
        for (DeeperBinder.ScanResultsListener listener : listeners) {
            listener.onScanResults(items, done);
            if (done) {
                listener.onScanCancelled();
            }
        }
        if (done) {
            listeners.clear();
        }
    }

    final int nextRequestId() {
        return requestCounter.getAndIncrement();
    }

    final int getActiveRequestId() {
        if (listeners.isEmpty()) {
            return 0;
        }
        return activeRequestId;
    }

    // A different request kind finishes the running one and starts a new request
    final boolean registerListener(int requestId, DeeperBinder.ScanResultsListener listener) {
        // Example: with listeners present under kind 3, registering another listener for kind 3
        // just adds it and returns false; registering for kind 5 flushes the kind-3 listeners with
        // an empty final result, takes a new pending id and returns true.
        boolean result = (listeners.isEmpty() || (activeRequestId != requestId));
        if (result) {
            dispatchResults(ConnectorCollection.EMPTY, true);
            pendingRequestId = nextRequestId();
            listeners.add(listener);
        }
        else
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        activeRequestId = requestId;
        return result;
    }

    public int getPendingRequestId() {
        return pendingRequestId;
    }
}
