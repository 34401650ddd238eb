/*
 * Base for agents that use the Bluetooth and Wi-Fi services and report to a shared
 * CommunicationHandler. stop only sets a flag that subclasses read through isStopped, while
 * onDestroy is left to subclasses. postUpdate queues message 801 with the agent itself as the
 * payload, and reportConnector forwards connector changes to the handler.
 */
package com.lanreren.deeper.communication;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

abstract class NetworkAgent {

    /**
     * One shared filter for Bluetooth ACL-connected broadcasts, available to every subclass.
     */
    protected static final IntentFilter aclConnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);

    protected final Context context;
    protected final CommunicationHandler handler;
    protected final BluetoothService bluetoothService;
    protected final WifiService wifiService;
    protected boolean stopped;

    NetworkAgent(Context context, CommunicationHandler handler, BluetoothService btService, WifiService netService) {
        super();
        this.context = context;
        this.handler = handler;
        bluetoothService = btService;
        wifiService = netService;
        stopped = false;
    }

    public abstract void onDestroy();

    public void stop() {
        // Only sets the flag; it neither calls onDestroy nor unregisters anything.
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void postUpdate() {
        handler.obtainMessage(801, this).sendToTarget();
    }

    protected final void reportConnector(DeeperConnector deeper, int mask, int bits) {
        handler.dispatchConnector(deeper, mask, bits);
    }
}
