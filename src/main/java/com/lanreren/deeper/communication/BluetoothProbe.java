/*
 * Runs one Bluetooth scan as a state machine that the caller advances by calling start()
 * repeatedly: from state 3 it turns Bluetooth on if needed, in state 5 it waits for the adapter
 * and seeds the results with bonded Deepers, then starts discovery and waits in state 6.
 * BluetoothService's broadcast receiver feeds sightings in through addFoundConnector, which drops
 * repeated addresses and stops discovery early in state 2 when the target address shows up.
 * Discovery finishing moves it to state 0; failures, timeouts and stop() move it to state 1.
 */
package com.lanreren.deeper.communication;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Collection;

class BluetoothProbe extends DeeperProbe {
    private final BluetoothService service;
    private final BluetoothAdapter adapter;
    private final long timeoutMillis;
    /**
     * Results ordered by priority and an RSSI-derived key; getDeepers returns its items.
     */
    private SectionedList<DeeperConnector> foundConnectors;
    /**
     * Address that ends the scan early when found; null when no target is set.
     */
    private String targetAddress;

    // Probe is instantiated by a BluetoothService
    BluetoothProbe(BluetoothService service,
                   BluetoothAdapter adapter,
                   Handler handler,
                   long timeoutMillis,
                   int defaultState,
                   String queryAddress) {
        super(defaultState, (CommunicationHandler) handler);
        this.foundConnectors = new SectionedList<DeeperConnector>();
        this.service = service;
        this.adapter = adapter;
        this.timeoutMillis = timeoutMillis;
        this.targetAddress = queryAddress;
    }

    protected final void addFoundConnector(
            DeeperConnector connector,
            int priority,
            short rssi) {
        // Every sighting reaches reportDeeper, even for an address that is already stored.
        reportDeeper(connector);
        if (containsAddress(connector.getAddress())) {
            return;
        }

        // rssi is negative, but not high
        foundConnectors.insert(connector, priority, -1 - rssi);
        if (TextUtils.equals(targetAddress, connector.getAddress())) {
            // Stopping discovery here and setting state 2 means the later
            // ACTION_DISCOVERY_FINISHED broadcast no longer finds state 6, so the receiver leaves
            // the state alone.
            adapter.cancelDiscovery();
            updateState(2);
        }
    }

    protected final void clearTarget() {
        targetAddress = null;
    }

    @Override
    public void start() {
        switch (getState()) {
            case 3:
                // Fails at once when there is no adapter, or it is off and BLUETOOTH_ADMIN is not
                // granted.
                if (!service.canEnable()) {
                    CommunicationHandler.broadcastFailure(handler, "Bluetooth is off and can't be turned on");
                    updateState(1);
                    return;
                }

                if (!service.isEnabled()) {
                    if (!service.enable()) {
                        CommunicationHandler.broadcastFailure(handler, "Bluetooth refused to turn on");
                        updateState(1);
                        return;
                    }
                    // enable() only requests the switch; setState moves to case 5, which polls the
                    // adapter on the following start() calls.
                    setState(5);
                    return;
                }

                // continue with case 5 because Bluetooth is already on:

            case 5:
                if (!service.isEnabled()) {
                    // polling...
                    if (getElapsedTime() > timeoutMillis) {
                        CommunicationHandler.broadcastFailure(handler, "Bluetooth enabling timed out");
                        updateState(1);
                    }
                    return;
                }

                // enabled, asap -> drive discovery:

                // even at this early stage, without an actual Bluetooth discovery,
                // you can get a complete list of paired deepers:
                for (DeeperConnector paired : service.getBondedDeepers()) {
                    if (!containsAddress(paired.getAddress())) {
                        addFoundConnector(paired, 3, (short) 1);
                    }
                }

                if (getState() == 2) {
                    return;
                }

                if (adapter.startDiscovery()) {
                    setState(6);
                } else {
                    // The state stays 5 until the timeout, so the next start() call tries to start
                    // discovery again.
                    if (getElapsedTime() > timeoutMillis) {
                        CommunicationHandler.broadcastFailure(handler, "Cannot start Bluetooth discovery");
                        updateState(1);
                    }
                }
                return;

            case 6:
                try {
                    // Normally the receiver in BluetoothService moves the probe to 0 on
                    // ACTION_DISCOVERY_FINISHED; this catches discovery that ended without that.
                    if (!adapter.isDiscovering()) {
                        // broadcastReceiver should have got this
                        updateState(0);
                        return;
                    }

                    // polling
                    if (getElapsedTime() > timeoutMillis) {
                        L.privateLog.warn("Bluetooth discovery timeout");
                        adapter.cancelDiscovery();
                        updateState(1);
                    }
                } catch (SecurityException e) {
                    // discovery state can't be read, try again on the next poll
                }
                return;

            case 2:
                return;

            case 0:
                return;

            case 1:
                return;
        }
    }

    @Override
    public void stop() {
        // Only discovery run by this probe is cancelled; the move to state 1 depends on
        // isStable().
        if (getState() == 6) {
            adapter.cancelDiscovery();
        }
        if (isStable()) {
            updateState(1);
        }
    }

    @Override
    protected void updateState(int state) {
        super.updateState(state);

        // Logs on every state change, not only on completion, using time fields kept by the base
        // class.
        L.privateLog.debug("Bluetooth Deepers scan finished in: "
                + (this.lastUpdateTime - this.startTime) + "ms.");
    }

    @Override
    public Collection<DeeperConnector> getDeepers() {
        L.privateLog.debug("Bluetooth Deepers found: " + foundConnectors.size());
        return foundConnectors.getItems();
    }

    private boolean containsAddress(
            String address
    ) {
        // Linear scan over the stored items; address must not be null.
        for (DeeperConnector con : foundConnectors.getItems()) {
            if (address.equals(con.getAddress())) {
                return true;
            }
        }
        return false;
    }
}
