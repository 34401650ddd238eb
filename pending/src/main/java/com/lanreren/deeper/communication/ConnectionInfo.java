/*
 * Holds an immutable pairing of a Bluetooth state with a device descriptor, and the getters expose
 * the descriptor only in states where it applies.
 */
package com.lanreren.deeper.communication;

public final class ConnectionInfo {

    private final BluetoothState state;
    private final DeeperDescriptor descriptor;

    public ConnectionInfo(BluetoothState state, DeeperDescriptor descriptor) {
        this.state = state;
        this.descriptor = descriptor;
    }

    public final BluetoothState getState() {
        return state;
    }

    /**
     * Returns the descriptor only for an established connection or an unfinished update; any other
     * state yields null.
     */
    public final DeeperDescriptor getDescriptor() {
        if (state != BluetoothState.EstablishedConnection
                && state != BluetoothState.UnfinishedUpdate) {
            return null;
        }
        return descriptor;
    }

    public final String getDeviceName() {
        String name = null;
        // The name is read from the descriptor in these four states, so a descriptor must be
        // present there; other states give null.
        if (state == BluetoothState.EstablishedConnection
                || state == BluetoothState.Connecting
                || state == BluetoothState.RestoringConnection
                || state == BluetoothState.UnfinishedUpdate) {
            name = descriptor.getName();
        }
        return name;
    }

    public enum BluetoothState {
        Unavailable,
        Disabled,
        Searching,
        FoundUnpairedDeepers,
        Connecting,
        EstablishedConnection,
        RestoringConnection,
        Monitoring,
        Idle,
        UnfinishedUpdate,
        Unreceptive
    }

}
