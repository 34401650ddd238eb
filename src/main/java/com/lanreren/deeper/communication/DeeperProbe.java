/*
 * Abstract base for probes that discover deepers, remembering when the probe was created, an
 * integer state and the time that state last changed. Subclasses supply start, stop and the
 * current list of found deepers. reportDeeper checks a connector's address against that list and
 * signals the shared handler only for an unseen address. EMPTY is a no-op probe with no handler
 * and no deepers.
 */
package com.lanreren.deeper.communication;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Collections;

abstract class DeeperProbe {

    protected final CommunicationHandler handler;
    protected final long startTime;
    protected long lastUpdateTime;
    private int state;

    /**
     * Built with state 0 and a null handler; because the handler is null, reportDeeper on EMPTY
     * never dispatches anything.
     */
    public static final DeeperProbe EMPTY = new DeeperProbe(0, null) {
        @Override public void start() { }
        @Override public void stop() { }
        @Override public Collection<DeeperConnector> getDeepers() {
            return Collections.emptyList();
        }
        @Override public boolean isStable() { return false; }
    };

    DeeperProbe(int state, CommunicationHandler handler) {
        super();
        this.handler = handler;
        startTime = SystemClock.elapsedRealtime();
        lastUpdateTime = startTime;
        this.state = state;
    }

    public abstract void start();
    public abstract void stop();
    public abstract Collection<DeeperConnector> getDeepers();

    /**
     * States 3 and above count as stable; EMPTY overrides this to always return false.
     */
    public boolean isStable() {
        return state >= 3;
    }

    public final long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    protected final int getState() {
        return state;
    }

    /**
     * Changes the state without touching lastUpdateTime; use updateState when the change should
     * also refresh that timestamp.
     */
    protected final void setState(int state) {
        this.state = state;
    }

    protected void updateState(int state) {
        this.state = state;
        lastUpdateTime = SystemClock.elapsedRealtime();
    }

    protected void reportDeeper(DeeperConnector connector) {
        // The address check runs before the handler check; TextUtils.equals treats two null
        // addresses as equal, so a connector with a null address is new only when no listed deeper
        // also has a null address.
        if (isNewDeeper(connector) && handler != null) {
            handler.dispatchFinderResults();
            L.privateLog.info("DeeperProbe:: report about new deeper: " + connector.getDisplayName() + " " + connector.getAddress());
        }
    }

    private boolean isNewDeeper(DeeperConnector connector) {
        for (DeeperConnector deeper : getDeepers()) {
            if (TextUtils.equals(connector.getAddress(), deeper.getAddress())) {
                return false;
            }
        }
        return true;
    }
}
