/*
 * Keeps one connection to one Deeper, over Bluetooth (type 1) or Wi-Fi (type 2). onCreate enables
 * the radio and run then polls through the handler every 102 ms. Without a dispatcher, run waits
 * up to 10 seconds for the radio and starts a connection creator. That creator's completion
 * callback builds the SocketConnection and a DeeperDataDispatcher. handleData copies socket bytes
 * and posts them as message 802, and onDataReceived feeds bytes to the dispatcher and acts on the
 * native status. Progress is reported through reportConnector status codes. After a lost
 * connection the link reconnects, waits for the device, or finishes.
 */
package com.lanreren.deeper.communication;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Arrays;

final class DeeperLink extends NetworkAgent implements SocketConnection.Listener, Runnable {
    private final DeeperConnector connector;
    /**
     * Fixed at 1. handleConnectorCompletion allows a failed first connection one retry path while
     * retryCount is below it.
     */
    private final int maxRetries;
    private final int connectorId;
    private DeeperConnectionCreator connectionCreator;
    private int retryCount = 0;
    private final BluetoothObserver bluetoothObserver = new BluetoothObserver();
    private boolean running;
    /**
     * Becomes true only when the native parser reports status 1. It lengthens the Wi-Fi read
     * timeout and enables the Wi-Fi scan resend.
     */
    private boolean connected;
    private int dispatchFlags;
    private SocketConnection connection;
    private DeeperDataDispatcher dispatcher;
    /**
     * The System.nanoTime of the last heartbeat. It is reset when a dispatcher is created.
     */
    private long lastDispatchTime;
    private ConnectivityManager connectivityManager;
    private boolean debugLogging;

    DeeperLink(Context context, CommunicationHandler handler, DeeperConnector connector,
               int connectorId, BluetoothService bluetoothService,
               WifiService wifiService, int dispatchFlags, boolean debugLogging) {
        super(context, handler, bluetoothService, wifiService);
        this.connector = connector;
        this.connectorId = connectorId;
        this.maxRetries = 1;
        this.dispatchFlags = dispatchFlags;
        this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Besides being kept for ByteLogger.init on connect, this value is written to the static
        // ByteLogger.enabled. That makes the last link created decide logging for the whole
        // process.
        this.debugLogging = debugLogging;

        // force debug flag
        ByteLogger.enabled = debugLogging;
    }

    public void onCreate() {
        DeeperLog.privateLog.info("DeeperLink::onCreate " + connector.getAddress());
        running = true;

        // If the radio cannot be enabled, the link ends through postUpdate without ever reporting
        // status 1. Other connector types skip this step.
        if (connector.getType() == 1) {
            if (!bluetoothService.enable()) {
                DeeperLog.privateLog.error("Bluetooth cannot be enabled");
                postUpdate();
                return;
            }
        } else if (connector.getType() == 2) {
            if (!wifiService.enableWifi()) {
                DeeperLog.privateLog.error("WiFi cannot be enabled");
                postUpdate();
                return;
            }
        }

        // Anchors the 10-second wait for the radio in run.
        startTime = SystemClock.elapsedRealtime();
        connected = false;
        reportConnector(connector, connectorId, 1);
        run();
    }

    @Override
    public void stop() {
        super.stop();

        DeeperLog.privateLog.info("DeeperLink::onExitRequested");
        // An open connection is closed and cleanupTask is armed for 2 seconds. If onStreamClosed
        // does not cancel it first, cleanupTask forces lost-connection handling. A pending creator
        // is cancelled instead, and its completion then sees isStopped and posts the update.
        if (connection != null) {
            DeeperLog.privateLog.info("DeeperLink::onExitRequested->finishConnection");
            connection.close();
            handler.postDelayed(cleanupTask, 2000);
            connection = null;
        } else if (connectionCreator != null) {
            DeeperLog.privateLog.info("DeeperLink::onExitRequested->stopConnector");
            connectionCreator.cancel();
        } else {
            DeeperLog.privateLog.info("DeeperLink::onExitRequested->finish");
            postUpdate();
        }
    }

    @Override
    public void onDestroy() {
        DeeperLog.privateLog.info("DeeperLink::onDestroy");
        running = false;

        // Reports 0 when Bluetooth is on and 6 otherwise, and this check is made for Wi-Fi links
        // too.
        final int state = bluetoothService.isEnabled() ? 0 : 6;

        reportConnector(connector, connectorId, state);

        handler.removeCallbacks(this);
        bluetoothObserver.unregister();

        if (connection != null) {
            DeeperLog.privateLog.error("DeeperLink::onDestroy->cancelConnection");

            connection.close();
            connection = null;
        }

        if (connectionCreator != null) {
            connectionCreator.cancel();
        }

        if (dispatcher != null) {
            dispatcher.release();
        }

        ByteLogger.close();
    }

    @Override
    public void run() {
        if (dispatcher != null) {
            // A dispatcher left without a connection is released, and polling stops without being
            // rescheduled.
            if (connection == null) {
                dispatcher.release();
                dispatcher = null;
                return;
            }

            // On a connected Wi-Fi link, 2e9 ns (2 seconds) without sonar data triggers the scan
            // resend.
            if (connector.getType() == 2 && connected && connection.isSonarTimedOut(2000000000)) {
                resendScanCommand();
            }

            // The timeout comes from getConnectTimeout in nanoseconds. Returning here ends
            // polling, because the 102 ms reschedule below is skipped.
            if (connection.isReadTimedOut(getConnectTimeout())) {
                if (!connected) {
                    AdminHooks.getInstance().reportIssue("early-timeout");
                }

                // connection timed out - stop polling
                return;
            }

            // 101 ms in nanoseconds. Since polling runs every 102 ms, in practice a heartbeat goes
            // out on almost every tick.
            if (System.nanoTime() - lastDispatchTime > 101000000) {
                dispatcher.sendHeartbeat(connection);
                lastDispatchTime = System.nanoTime();
            }
        } else if (connector.getType() == 1 ? bluetoothService.isEnabled() : wifiService.isWifiEnabled()) {
            // The radio is enabled and no dispatcher exists yet, so a creator is started. Polling
            // stops here and resumes from handleConnectorCompletion.
            startConnector(maxRetries, false);
            return;
        } else {
            // Gives up 10 seconds after onCreate if the radio never comes on.
            if (SystemClock.elapsedRealtime() - startTime > 10000L) {
                DeeperLog.privateLog.info("Timed out waiting for service to get enabled");
                postUpdate();

                return;
            }
        }

        // check again in 102 milliseconds
        handler.postDelayed(this, 102);
    }

    private final Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            // Acts only while the link is running. onStreamClosed removes this task when the
            // stream closes on its own.
            if (running) {
                AdminHooks.getInstance().reportIssue("Failed to cleanly terminate connection");
                handleConnectionLost();
            }
        }
    };

    @Override
    public boolean handleData(byte[] data, int size, boolean rcv) {
        // copy data buffer before handing it to another thread
        data = Arrays.copyOf(data, size);

        // bounce data to data handler thread
        final Message msg = handler.obtainMessage(802, rcv ? 1 : 0, 0, data);
        // The message carries 1 or 0 in arg1 for the receive flag and the exact-size copy as obj.
        // The return value says whether the handler queued it.
        return handler.sendMessage(msg);
    }

    @Override
    public void onStreamClosed() {
        handler.removeCallbacks(cleanupTask);
        // Lost-connection handling runs on the handler, not on the socket thread that calls this.
        handler.post(() -> handleConnectionLost());
    }

    @Override
    public boolean isConnected() {
        // Reports true until the link is stopped, whatever the socket's state.
        return !isStopped();
    }

    private void resendScanCommand() {
        // Repeats the start-scanning command only when the device can currently take it and the
        // controller still considers itself scanning.
        if (isReceiving() && connector.getController().isScanning()) {
            DeeperLog.privateLog.warn("Re-sent start scanning command");
            connector.getController().setScanning(true);
        }
    }

    @Override
    public boolean isReceiving() {
        return connector != null && connector.getDescriptor() != null
                && connector.isReady() && !connector.getDescriptor().isCharging()
                && !connector.getDescriptor().isOutOfWater();
    }

    @Override
    public void onBindFailure() {
        // Bind failures are passed to the handler as message 804.
        final Message msg = handler.obtainMessage(804);
        handler.sendMessage(msg);
    }

    private DeeperConnectionCreator createConnectionCreator(final int retries, final boolean resolveAddress) {
        // Only the Bluetooth creator uses the retry count, and only the Wi-Fi creator uses
        // resolveAddress. Both get connectorCallback, which runs handleConnectorCompletion.
        if (connector.getType() == 1) {
            return new BluetoothConnectionCreator(retries, bluetoothService, connector, handler, connectorCallback, this);
        }

        return new WifiConnectionCreator(resolveAddress, wifiService, connector, handler, connectorCallback, this, connectivityManager);
    }

    private final Runnable connectorCallback = () -> handleConnectorCompletion();

    private long getConnectTimeout() {
        if (connector.getType() == 2) {
            // Values are in nanoseconds: 30 seconds for a connected Wi-Fi link, otherwise 7
            // seconds.
            return connected ? 30000000000L : 7000000000L;
        }
        return 7000000000L;
    }

    private void startConnector(final int retries, final boolean resolveAddress) {
        // Only one creator runs at a time, so a call made while one is pending does nothing.
        if (connectionCreator != null) {
            return;
        }

        connected = false;
        reportConnector(connector, connectorId, 1);
        connectionCreator = createConnectionCreator(retries, resolveAddress);
        connectionCreator.start();
    }

    private void handleConnectorCompletion() {
        DeeperLog.privateLog.info("DeeperLink::handleConnectorCompletion " + running + "|" + isStopped());

        // The creator is taken once and cleared at once. A retry branch below may replace it with
        // a new one.
        connection = connectionCreator.createConnection();
        connectionCreator = null;

        if (connection != null) {
            bluetoothObserver.unregister();
        }

        // The first step decides: discard a connection nobody needs, accept a new connection,
        // retry once, or give up with status 0. The second step below then sets up the connection
        // or picks the final state.
        if (!running || isStopped()) {
            if (connection != null) {
                DeeperLog.privateLog.error("Closing connection because it is no longer needed");
                connection.close();
                connection = null;
            }
        } else if (connection != null) {
            connected = false;
            reportConnector(connector, connectorId, 1);
        } else if (retryCount < maxRetries) {
            // On the retry path, Bluetooth waits for an ACL connection from the device, while
            // Wi-Fi starts another creator with address resolution. Both report status 4.
            if (connector.getType() == 1) {
                bluetoothObserver.register();
            } else {
                connectionCreator = createConnectionCreator(maxRetries, true);
                connectionCreator.start();
            }

            connected = false;
            reportConnector(connector, connectorId, 4);
            retryCount++;
        } else {
            // connection creation has failed too many times.
            reportConnector(connector, connectorId, 0);
            postUpdate();
        }

        // A new dispatcher is built for each connection. onConnected sends its first heartbeat,
        // the heartbeat clock restarts and polling resumes 102 ms later.
        if (connection != null) {
            connected = false;
            reportConnector(connector, connectorId, 1);

            if (debugLogging) {
                ByteLogger.init();
            }

            dispatcher = new DeeperDataDispatcher(context, connector, connectorId);
            dispatcher.onConnected(connection, dispatchFlags);
            lastDispatchTime = System.nanoTime();
            handler.postDelayed(this, 102L);
        } else if (isStopped()) {
            postUpdate();
        } else if (bluetoothObserver.isRegistered() || connectionCreator != null) {
            DeeperLog.privateLog.error("Monitor for deeper connections");
            connected = false;
            reportConnector(connector, connectorId, 4);
        } else {
            postUpdate();
        }
    }

    /**
     * Receives ACL-connected broadcasts while the link waits for its Bluetooth device. A matching
     * address posts this object to the handler, and run starts a 3-retry connector unless the link
     * is stopped, not running, or already connecting or connected.
     */
    private final class BluetoothObserver extends BroadcastReceiver implements Runnable {
        private boolean registered;

        @Override
        public void onReceive(Context context, Intent intent) {
            DeeperLog.privateLog.info("Bluetooth device connected to waiting link");
            // The log line is written before the action is checked, so it also appears for other
            // actions.
            if (!intent.getAction().equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                return;
            }

            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }

            if (TextUtils.equals(device.getAddress(), connector.getAddress())) {
                handler.post(this);
            } else {
                DeeperLog.privateLog.warn("unexpected connection");
            }
        }

        @Override
        public void run() {
            if (stopped) {
                return;
            }

            if (!running) {
                return;
            }

            DeeperLog.privateLog.warn("Reconnecting to deeper");
            // Unregisters before the connection checks, so a reconnect is triggered at most once
            // per registration.
            unregister();

            if (connectionCreator != null || connection != null) {
                return;
            }

            startConnector(3, false);
        }

        public final boolean isRegistered() {
            return registered;
        }

        public final void register() {
            if (registered) {
                return;
            }

            context.registerReceiver(this, aclConnectedFilter);
            registered = true;
        }

        public final void unregister() {
            if (!registered) {
                return;
            }

            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered. That exception is ignored here and the flag is still cleared.
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
            }

            registered = false;
        }
    }

    public final void onDataReceived(byte[] bytes, final boolean rcv) {
        if (connection == null) {
            DeeperLog.privateLog.error("connection terminated, cancelling received data analysis...");
            return;
        }

        if (dispatcher != null) {
            int result = dispatcher.onBytesReceived(rcv, bytes, bytes.length, connection);

            // Status 1 marks the link connected and reports status 2. If the device is charging at
            // that moment, the session duration is not broadcast later.
            if (result == 1) /* connected */ {
                connected = true;
                reportConnector(connector, connectorId, 2);

                if (connector.getInfo().isCharging()) {
                    dispatcher.markSessionReported();
                }

                if (connector.getType() == 2) {
                    final String ip = wifiService.findIpAddress(connector.getAddress());
                    DeeperLog.privateLog.info("connected to Deeper as " + ip);
                    ByteLogger.logMessage("ip " + ip);
                }
            } else if (result == 2) /* finished */ {
                DeeperLog.privateLog.error("connection ended by sdk");
                stop();
            } else if (result == 3) {
                connected = false;
                reportConnector(connector, connectorId, 7);
                stop();
            }
        } else {
            DeeperLog.privateLog.error("received data before requesting any...");
        }
    }

    private long startTime;

    private void handleConnectionLost() {

        // Device state is read before the dispatcher is released.
        final DeeperInfo info = connector.getInfo();
        final boolean outOfWater = info.isOutOfWater();
        final boolean charging = info.isCharging();
        final int batteryLevel = info.getBatteryLevel();
        final boolean autoConnectSupported = info.isAutoConnectSupported();
        final boolean batteryOk = batteryLevel != Integer.MIN_VALUE;
        // Integer.MIN_VALUE is also at most 2, but an unknown battery is caught first by batteryOk
        // in the decision below.
        final boolean deeperUnavailable = batteryLevel <= 2 || outOfWater || charging;

        connection = null;
        if (dispatcher != null) {
            dispatcher.release();
            dispatcher = null;
        }

        if (isStopped()) {
            DeeperLog.privateLog.info("lost connection -> exit");
            postUpdate();
            return;
        }

        if (!running) {
            DeeperLog.privateLog.error("lost connection -> is already finished");
            return;
        }

        int nextStatus;

        // Example: battery 50, in water and not charging gives status 3, a reconnect. Battery 1
        // counts as unavailable, which gives status 4 when auto-connect is supported or the link
        // is Wi-Fi, and otherwise ends the link.
        if (!batteryOk || !deeperUnavailable) {
            DeeperLog.privateLog.info("lost connection -> try to reconnect");
            nextStatus = 3;
        } else if (!autoConnectSupported && connector.getType() != 2) {
            DeeperLog.privateLog.info("lost connection -> deeper won't reconnect, so finish");
            postUpdate();
            return;
        } else {
            DeeperLog.privateLog.info("lost connection -> wait for deeper");
            nextStatus = 4;
        }

        connected = false;
        reportConnector(connector, connectorId, nextStatus);

        // A Bluetooth link always waits for an ACL connection from the device.
        if (connector.getType() == 1) {
            bluetoothObserver.register();
        }

        // Wi-Fi always starts a creator with 7 retries and address resolution. Bluetooth starts
        // one only for status 3, so that case both watches for the device and actively connects.
        if (connector.getType() == 2 || nextStatus == 3) {
            connectionCreator = createConnectionCreator(7, true);
            connectionCreator.start();
        }
    }

    public void reportStatusUpdate() {
        // Status 9 is sent only through this method.
        reportConnector(connector, connectorId, 9);
    }
}
