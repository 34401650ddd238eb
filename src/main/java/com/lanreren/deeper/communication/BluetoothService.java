/*
 * Owns the default Bluetooth adapter for this package: it listens for device-found, connection and
 * discovery broadcasts on the given handler's thread, passes found Deepers to the current
 * BluetoothProbe, and records when each Deeper-class device was last seen. It hands out probes and
 * RFCOMM sockets, switches the adapter on and off for probes and connection retries, and keeps the
 * last reboot time for BluetoothConnectionCreator. The adapter state at construction is remembered
 * so unregister can restore it. A device counts as a Deeper by its name prefix or by its Bluetooth
 * device class.
 */
package com.lanreren.deeper.communication;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Broadcast receiver, manager of Bluetooth-specific resources
 */
class BluetoothService extends BroadcastReceiver {
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord for every Deeper socket.
     */
    private static final UUID SERIAL_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothAdapter adapter;
    /**
     * Replaced by getScanProbe or getProbeFor when the current one isn't stable; onReceive always
     * works with the latest one.
     */
    private BluetoothProbe probe;
    private final boolean wasEnabledAtStart;
    private final boolean hasAdminPermission;
    private final Handler handler;

    private final int discoveryTimeout = 40000;

    /**
     * Parallel to foundTimes: index i in both refers to the same address. Entries are only ever
     * added, never removed.
     */
    private ArrayList<DeeperConnector> foundConnectors = new ArrayList<DeeperConnector>();
    /**
     * elapsedRealtime values in ms; recordTime grows the array when a new index reaches its
     * length.
     */
    private long[] foundTimes = new long[8];
    /**
     * The on/off state this service last set through enable() or disable(); unregister compares it
     * with the adapter to tell whether anyone changed the adapter since.
     */
    private boolean enabled /*in BluetoothService context*/;

    public BluetoothService(Context context, Handler handler) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Broadcasts are delivered on the handler's thread, so onReceive runs there and not on the
        // thread that built this object.
        context.registerReceiver(this, filter, null, handler);
        adapter = BluetoothAdapter.getDefaultAdapter();
        wasEnabledAtStart = adapter != null && adapter.isEnabled();
        enabled = wasEnabledAtStart;
        hasAdminPermission = context.checkCallingOrSelfPermission(
                Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
        this.handler = handler;
        // The initial probe has state 0 and no timeout; the first getScanProbe or getProbeFor call
        // reuses or replaces it depending on isStable().
        probe = new BluetoothProbe(this, adapter, this.handler, 0, 0, null);
    }

    /**
     * @return true if a Bluetooth adapter exists
     */
    public final boolean isAvailable() {
        return adapter != null;
    }

    /**
     * Returns true if this adapter is already switched on, or would be if this class could switch it
     */
    public final boolean canEnable() {
        return adapter != null && (adapter.isEnabled() || hasAdminPermission);
    }

    public final boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public final boolean enable() {
        if (adapter == null || !hasAdminPermission) {
            return false;
        }
        try {
            // True if the adapter was already on or accepted the enable request; a
            // SecurityException leaves the previous value in place.
            enabled = adapter.isEnabled() || adapter.enable();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return enabled;
    }

    public final boolean disable() {
        if (adapter == null || !hasAdminPermission) {
            return false;
        }

        // enabled ends false when the adapter was already off or accepted the disable request, and
        // the method returns true in exactly that case.
        enabled = !adapter.isEnabled() || adapter.disable();
        return !enabled;
    }

    /**
     * Returns a probe for scanning Deepers
     */
    public final DeeperProbe getScanProbe() {
        if (adapter == null || !hasAdminPermission) {
            return DeeperProbe.EMPTY;
        }
        // A stable probe is reused with its target cleared; otherwise a new probe starting in
        // state 3 with a 40 s timeout replaces it.
        if (probe.isStable()) {
            probe.clearTarget();
            return probe;
        } else {
            probe = new BluetoothProbe(this, adapter, handler, discoveryTimeout, 3, null);
            return probe;
        }
    }

    public final DeeperProbe getProbeFor(DeeperConnector target) {
        if (adapter == null || !hasAdminPermission) {
            return DeeperProbe.EMPTY;
        }
        // When the current probe is reused its target is cleared, so only a newly created probe
        // carries the target's address.
        if (probe.isStable()) {
            probe.clearTarget();
            return probe;
        } else {
            probe = new BluetoothProbe(this, adapter, handler, discoveryTimeout, 3, target.getAddress());
            return probe;
        }
    }

    public final BluetoothSocket createSocket(String address)
            throws IOException {
        if (adapter == null) {
            // With no adapter the caller gets null, not an exception.
            return null;
        }
        final BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
        return remoteDevice.createRfcommSocketToServiceRecord(SERIAL_UUID);
    }

    public final List<DeeperConnector> getBondedDeepers() {
        if (!canEnable()) {
            return Collections.emptyList();
        }
        if (!adapter.isEnabled()) {
            return Collections.emptyList();
        }
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        List<DeeperConnector> results;
        int addIndex = 0;
        results = null;
        // Name matches are inserted at the front in iteration order through addIndex and
        // class-only matches are appended after them, so name matches always come first. The
        // result is unmodifiable, or empty when Bluetooth is off or nothing matches.
        for (BluetoothDevice bt : pairedDevices) {
            if (isDeeperByName(bt)) {
                if (results == null) {
                    results = new ArrayList<DeeperConnector>();
                }
                results.add(addIndex, toConnector(bt));
                addIndex ++;
            } else if (isDeeperByClass(bt)) {
                if (results == null) {
                    results = new ArrayList<DeeperConnector>();
                }
                results.add(toConnector(bt));
            }
        }
        if (results == null) {
            results = Collections.emptyList();
        } else {
            results = Collections.unmodifiableList(results);
        }
        return results;
    }

    /**
     * Gets time period since connector was last seen on broadcasts.
     * This doesn't check if the Deeper is currently broadcasting.
     *
     * @return time in milliseconds between elapsedRealtime() and
     * last time there was a broadcast advertising this device, or -1 if it was never seen.
     */
    public final long getTimeSinceSeen(DeeperConnector connector) {
        // Only connectors of type 1 are tracked; any other type reports -1, as does an address
        // that was never seen.
        if (connector.getType() != 1) {
            return -1;
        }
        for (int i = 0, j = foundConnectors.size(); i < j; i ++) {
            if (foundConnectors.get(i).getAddress().equals(connector.getAddress())) {
                // Example: last seen at elapsedRealtime 100000 and now 145000 gives 45000 ms,
                // which BluetoothConnectionCreator treats as too old because it is over 40000.
                return SystemClock.elapsedRealtime() - foundTimes[i];
            }
        }
        return -1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        L.privateLog.verbose(action);
        switch (action) {
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                // A start during the probe's own discovery (state 6) is expected; any other start
                // is only logged.
                if (probe.getState() == 6) {
                    return;
                }
                // somebody starts a scan
                L.privateLog.info(String.format(Locale.US,
                        "3rd party discovery in progress, %d", probe.getState()));
                break;

            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                if (probe.getState() == 6) {
                    // Ends the probe's discovery with state 0; a probe already at 2 from finding
                    // its target is left alone.
                    probe.updateState(0);
                    return;
                }
                break;

            case BluetoothDevice.ACTION_ACL_CONNECTED:
                // A connection only refreshes the device's last-seen time; the device is not
                // offered to the probe.
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                onDeviceFound(device);
                break;

            case BluetoothDevice.ACTION_FOUND:
                final BluetoothDevice device2 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device2 == null) {
                    return;
                }
                onDeviceFound(device2);
                // Short.MIN_VALUE is used when the broadcast carries no RSSI.
                final short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,
                        Short.MIN_VALUE);
                L.privateLog.debug("Bluetooth > found " + device2.getName() + " " + device2.getAddress());
                // Only a discovering probe collects results; sightings at other times just update
                // last-seen times.
                if (probe.getState() == 6) {
                    if (isDeeperByName(device2)) {
                        // Name matches get priority 1 when bonded and 2 otherwise; class-only
                        // matches get 3, the same as bonded devices that the probe adds itself.
                        int priority = device2.getBondState() == BluetoothDevice.BOND_BONDED
                                ? 1
                                : 2;
                        probe.addFoundConnector(
                                DeeperConnector.obtainByAddress(device2.getAddress()), priority, rssi);
                    } else if (isDeeperByClass(device2)) {
                        probe.addFoundConnector(
                                DeeperConnector.obtainByAddress(device2.getAddress()), 3, rssi);
                    }
                }
                break;
        }
    }

    // records the time a Deeper device was last seen
    private void onDeviceFound(BluetoothDevice device) {
        // Only devices matching isDeeperByClass are timed, so getTimeSinceSeen returns -1 for a
        // device that matches by name alone.
        if (device == null || !isDeeperByClass(device)) {
            return;
        }
        final String address = device.getAddress();
        int i = 0, j;
        for (j = foundConnectors.size(); i < j; i ++) {
            if (foundConnectors.get(i).getAddress().equals(address)) {
                break;
            }
        }
        // i equals the list size when the address is new, so the connector is appended and its
        // time lands at the matching index.
        if (i >= foundConnectors.size()) {
            foundConnectors.add(i, DeeperConnector.obtainByAddress(address));
        }
        foundTimes = recordTime(foundTimes, i, SystemClock.elapsedRealtime());
        return;
    }

    protected final void setLastRebootTime(long rebootTime) {
        // System.nanoTime value written by BluetoothConnectionCreator when it turns the adapter
        // off; null until the first reboot.
        lastRebootTime = rebootTime;
    }

    protected final Long getLastRebootTime() {
        return lastRebootTime;
    }

    private Long lastRebootTime;

    /**
     * Remove receiver, close resources.
     * @param context needs a context to detach this receiver from
     */
    public final void unregister(Context context) {
        try {
            // An IllegalArgumentException from a receiver that isn't registered is printed and
            // ignored, so a second call still reaches the restore step.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // restore the adapter state found at start
        if (adapter == null) {
            return;
        }
        // Restores only when the adapter still matches the state this service last set, so a
        // change made elsewhere is left alone. Example: off at start, enable() turned it on and it
        // is still on, so disable() is called here.
        if (enabled == adapter.isEnabled()) {
            // do we need to execute anything?
            if (enabled == wasEnabledAtStart) {
                return;
            }
            if (wasEnabledAtStart) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        }
    }

    private static DeeperConnector toConnector(BluetoothDevice device) {
        return DeeperConnector.obtainByAddress(device.getAddress());
    }

    /**
     * Check if bluetooth device has the name that we expect from Deeper.
     * Case insensitive.
     */
    private static boolean isDeeperByName(BluetoothDevice device) {
        String name = device.getName();
        // Locale.US keeps the lowercase step independent of the device language, so a name
        // starting with "DEEPER" matches too.
        return name != null && name.toLowerCase(Locale.US).startsWith("deeper");
    }

    /**
     * Check if bluetooth device has the bluetooth class that we expect from Deeper
     */
    private static boolean isDeeperByClass(BluetoothDevice device) {
        BluetoothClass deviceBTClass;
        try {
            // A SecurityException while reading the class counts as no match.
            deviceBTClass = device.getBluetoothClass();
        } catch (SecurityException e) {
            // the class can't be read - treat as false
            return false;
        }
        // Only the exact device class value 1796 matches.
        return deviceBTClass != null && deviceBTClass.getDeviceClass() == 1796;
    }

    private static long[] recordTime(long[] array, int start, long value) {
        if (array.length <= start) {
            // Grows to at least twice the length: length 8 with start 8 becomes max(16, 12) = 16
            // slots.
            array = Arrays.copyOf(array, Math.max(array.length * 2, array.length / 2 + start));
        }
        array[start] = value;
        return array;
    }

    /**
     * Reports the adapter state captured at construction, not the current one.
     */
    public boolean wasInitiallyEnabled() {
        return wasEnabledAtStart;
    }
}
