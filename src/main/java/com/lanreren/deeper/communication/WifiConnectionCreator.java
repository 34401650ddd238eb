/*
 * Runs on its own thread to switch the phone's WiFi onto a Deeper access point and then open a TCP
 * socket to the gateway address. run first drives wifiService through up to three association
 * rounds, polling the supplicant state every 102 ms and calling scanForAccessPoint when the access
 * point is not found. Once the state is COMPLETED and the network is confirmed as a Deeper, it
 * makes up to three socket attempts, binding each socket to the WiFi network on Lollipop and later
 * before connecting. cancel sets a volatile flag and interrupts the thread, which cuts the sleeps
 * and waits short. The finally block posts the finish callback, after which createConnection
 * yields the connection or null.
 */
package com.lanreren.deeper.communication;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.lanreren.deeper.presentation.DeeperModelUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class WifiConnectionCreator extends Thread implements DeeperConnectionCreator {
    /**
     * When true, the INACTIVE scan loop repeats until the access point is found or the creator is
     * cancelled, and each round skips the one-second settle step, so connectedToDevice stays
     * false.
     */
    private final boolean retryScan;
    private final String ssid;
    private final Handler handler;
    private final Runnable finishCallback;
    private final SocketConnection.Listener listener;

    /**
     * Set only by cancel and read by the connecting thread between polls, hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * Copied once from wifiService.deviceAddress at construction, so later changes to that field
     * are not seen here.
     */
    private final String gatewayAddress;

    /**
     * Stays null until a socket attempt succeeds; the finally block in run uses null to decide
     * whether the raw socket still needs closing.
     */
    private SocketConnection socketConnection;
    private final WifiService wifiService;
    private final DeeperConnector connector;
    private final ConnectivityManager connectivityManager;

    WifiConnectionCreator(
            boolean retryScan,
            WifiService wifiService,
            DeeperConnector connector,
            Handler handler,
            Runnable finishCallback,
            SocketConnection.Listener listener,
            ConnectivityManager connectivityManager) {

        this.wifiService = wifiService;
        this.connector = connector;
        this.ssid = connector.getAddress();
        this.handler = handler;
        this.finishCallback = finishCallback;
        this.listener = listener;
        this.retryScan = retryScan;
        this.cancelled = false;
        this.connectivityManager = connectivityManager;
        this.gatewayAddress = wifiService.deviceAddress;
    }

    @Override
    public final SocketConnection createConnection() {
        // Returns null until run has stored a connection, so it gives a useful value only after
        // the finish callback has been posted.
        return socketConnection;
    }

    @Override
    public void run() {
        boolean connectedToDevice = false;
        Socket socket = null;

        try {
            SupplicantState connectionStatus = wifiService.getConnectionState(ssid);
            // Up to three association rounds; the loop exits early once the state reads COMPLETED,
            // and a DISCONNECTED result uses up a round after re-enabling the network.
            for (int retry = 0; !cancelled && connectionStatus != SupplicantState.COMPLETED && retry < 3; retry ++) {
                L.privateLog.warn("Not connected to "+ssid);
                int modelId = DeeperModelUtils.detectModel(connector.getDisplayName());
                connectionStatus = wifiService.connectToAccessPoint(ssid, modelId);
                boolean atFirstRun = true;
                // An INACTIVE result from connectToAccessPoint makes this loop scan and retry;
                // without retryScan it does so only once.
                while (!cancelled && connectionStatus == SupplicantState.INACTIVE) {
                    L.privateLog.warn("Initiate WiFi scan");
                    scanForAccessPoint(atFirstRun);
                    atFirstRun = false;
                    connectionStatus = wifiService.connectToAccessPoint(ssid, modelId);
                    if (!retryScan) {
                        break;
                    }
                }
                if (connectionStatus == SupplicantState.INACTIVE) {
                    L.privateLog.error("Cannot find access point "+ssid);
                    return;
                }
                if (connectionStatus == SupplicantState.DISCONNECTED) {
                    if (wifiService.isNetworkEnableFailed()) {
                        L.privateLog.warn("WiFi manager cannot enable network " + ssid);
                        return;
                    }
                    // Re-enables the network and pauses 102 ms, then starts the next round, which
                    // calls connectToAccessPoint again.
                    wifiService.enableNetwork();
                    Thread.sleep(102L);
                    continue;
                }
                boolean reconnectionSent = true;
                SupplicantState lastStatus = connectionStatus;
                // Waits for COMPLETED in a 5-second window that restarts on each state change, so
                // a slow but progressing handshake is not cut off; changes at 2 s and 6 s push the
                // deadline to 11 s.
                long timeout = SystemClock.elapsedRealtime() + 5000L;
                while (connectionStatus != SupplicantState.COMPLETED && SystemClock.elapsedRealtime() < timeout) {
                    Thread.sleep(102L);
                    connectionStatus = wifiService.getConnectionState(ssid);
                    if (connectionStatus != lastStatus) {
                        L.privateLog.debug("Connection status changed from "+lastStatus+" to "+connectionStatus);
                        // After a change, a reconnect is allowed only if the previous state was
                        // UNINITIALIZED; the initial true allows one reconnect if the state never
                        // changes.
                        reconnectionSent = lastStatus == SupplicantState.UNINITIALIZED;
                        lastStatus = connectionStatus;
                        timeout = SystemClock.elapsedRealtime() + 5000L;
                    } else if (reconnectionSent && SystemClock.elapsedRealtime() > timeout) {
                        L.privateLog.info("WiFi reconnecting to new access point: "+ssid);
                        wifiService.reconnect();
                        timeout = SystemClock.elapsedRealtime() + 5000L;
                        reconnectionSent = false;
                    }
                }
                // With retryScan the round ends here whatever the result; a COMPLETED state then
                // stops the for-loop at its condition.
                if (retryScan) {
                    continue;
                }
                if (connectionStatus == SupplicantState.COMPLETED) {
                    // Holds for about a second, or less if cancelled, so the new link can settle
                    // before the socket work.
                    timeout = SystemClock.elapsedRealtime() + 1000L;
                    while (!cancelled && SystemClock.elapsedRealtime() < timeout) {
                        Thread.sleep(102L);
                    }
                    // Marks that this run itself reached the device, which the finally block uses
                    // to report a dropped access point.
                    connectedToDevice = true;
                    break;
                }
                L.privateLog.warn("Timeout switching to " + ssid);
            }
            if (connectionStatus != SupplicantState.COMPLETED) {
                L.privateLog.warn("Can not switch device wifi adapter to " + connector.getDisplayName() + " access point");
                return;
            }
            if (wifiService.isConnectedToDeeper()) {
                L.privateLog.info("Deeper access point connected to device and ready to start connecting with APP");
            } else {
                L.privateLog.error("WiFi connected but it is not a deeper");
                return;
            }

            // A gateway address that cannot be resolved throws UnknownHostException, which the
            // outer catch logs and reports.
            InetAddress address = InetAddress.getByName(gatewayAddress);
            WifiManager.WifiLock wifiLock = wifiService.getWifiLock();
            WifiManager.MulticastLock multicastLock = wifiService.getMulticastLock();
            // Up to three socket attempts; attempts two and three first wait three seconds, cut
            // short if cancelled.
            for (int retriesWiFi = 0; retriesWiFi < 3; retriesWiFi++) {
                try {
                    if (retriesWiFi >= 1) {
                        long t = SystemClock.elapsedRealtime() + 3000L;
                        while (!cancelled && SystemClock.elapsedRealtime() < t) {
                            Thread.sleep(102L);
                        }
                    }
                    L.privateLog.warn(
                            "WiFi connection attempt #" + (retriesWiFi + 1) + " " + ssid);
                    // Each attempt starts with a fresh socket, so the one left by a failed attempt
                    // is closed first.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ex) {
                            L.privateLog.log(Log.ERROR, "Failed to close WiFi socket", ex);
                        }
                    }
                    socket = wifiService.createSocket();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        bindSocketToWifi(socket);
                    }
                    // bindSocketToWifi restores the interrupt flag when its wait is interrupted;
                    // checking and clearing it here turns that into the InterruptedException
                    // handled below instead of connecting.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    SocketConnection newSocketConnection = openConnection(
                            socket, address, wifiLock, multicastLock);
                    socketConnection = newSocketConnection;
                    break;
                } catch (ConnectException error) {
                    // A failed connect asks wifiService to reassociate before the next attempt; an
                    // unreachable network is logged as a warning without a stack trace.
                    wifiService.reassociateWifi();
                    if (error.getMessage().equals("Network is unreachable")) {
                        L.privateLog.log(Log.WARN, "Failed to open WiFi connection: " + error.getMessage());
                    } else {
                        L.privateLog.log(Log.ERROR, "Failed to open WiFi connection", error);
                    }
                } catch (IOException error) {
                    wifiService.reassociateWifi();
                    L.privateLog.log(Log.ERROR, "Failed to open WiFi connection", error);
                }
            }

        } catch (InterruptedException ex) {
            // Reached when cancel interrupts a sleep or the bind wait, or through the explicit
            // throw above.
            L.privateLog.warn("cancelled connecting");
            ex.printStackTrace();
        } catch (UnknownHostException e) {
            L.privateLog.log(Log.ERROR, "Unsupported connection setup", e);
            AdminHooks.getInstance().reportException(e);
        } finally {
            // Close a socket that never became part of a connection
            if (socketConnection == null && socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    L.privateLog.log(Log.ERROR, "Failed to close WiFi socket", ex);
                    AdminHooks.getInstance().reportException(ex);
                }
            }
            L.privateLog.info("end connecting");
            // Reports the access point as lost only when this run had reached COMPLETED, was not
            // cancelled and the supplicant no longer reports COMPLETED.
            if (connectedToDevice && !cancelled && wifiService.getConnectionState(ssid) != SupplicantState.COMPLETED) {
                AdminHooks.getInstance().reportEvent("access point disconnected");
            }
            // Posted on every exit, including failures and cancellation, so the owner always
            // learns the attempt has ended.
            handler.post(this.finishCallback);
        }
    }

    /**
     * The first scan only checks visibility, later ones wait up to 60 seconds for the connector;
     * the returned probe is then stepped by calling start every 102 ms while it reports isStable,
     * until cancelled.
     */
    private void scanForAccessPoint(boolean atFirstRun) throws InterruptedException {
        DeeperProbe scanning;
        if (atFirstRun) {
            scanning = wifiService.checkVisibility(connector);
        } else {
            scanning = wifiService.waitFor(connector, 60000L);
        }
        while (!cancelled && scanning.isStable()) {
            scanning.start();
            Thread.sleep(102L);
        }
    }

    @Override
    public void cancel() {
        // Only the first cancel interrupts the thread; later calls just keep the flag set.
        boolean needInterrupt = !cancelled;
        cancelled = true;
        if (needInterrupt) {
            interrupt();
        }
    }

    private SocketConnection openConnection(
            Socket socket,
            InetAddress address,
            WifiManager.WifiLock wifiLock, WifiManager.MulticastLock multicastLock)
            throws IOException {

        socket.setReuseAddress(true);
        // Port 50007 with a 5-second connect timeout; a refused or timed-out connect throws and
        // run moves on to its next attempt.
        socket.connect(new InetSocketAddress(address, 50007), 5000);

        L.privateLog.warn("started wifi connection");

        // On success the WiFi and multicast locks are handed on with the socket to the new
        // SocketConnection.
        return SocketConnection.create(socket, listener, wifiLock, multicastLock);
    }

    /**
     * Asks ConnectivityManager for a WiFi network and binds the socket to the first one offered,
     * waiting at most 5 seconds; failure is only logged, and the unbound socket then connects over
     * the system's default route.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void bindSocketToWifi(Socket socket) {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean bound = new AtomicBoolean(false);
        // pending makes the callback and the cleanup at the end race for a single compareAndSet,
        // so exactly one of them unregisters the callback and a late onAvailable cannot bind after
        // the wait has ended.
        final AtomicBoolean pending = new AtomicBoolean(true);
        ConnectivityManager.NetworkCallback callback = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder request = new NetworkRequest.Builder();
            request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            try {
                callback = new ConnectivityManager.NetworkCallback() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onAvailable(Network network) {
                        if (!pending.compareAndSet(true, false)) {
                            return;
                        }
                        try {
                            network.bindSocket(socket);
                            bound.set(true);
                            L.privateLog.info("WifiService::bind socket to wifi network: " + network);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Released even when bindSocket throws, so the waiting thread need not sit
                        // out the full timeout.
                        latch.countDown();
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                };
                connectivityManager.requestNetwork(request.build(), callback);
            } catch (SecurityException e) {
                e.printStackTrace();
                pending.set(false);
                latch.countDown();
            }
        }
        try {
            L.privateLog.info("WifiService::bind socket to wifi network waiting");
            // The await result is ignored; bound alone tells whether binding happened within the 5
            // seconds.
            latch.await(5, TimeUnit.SECONDS);
            if (bound.get()) {
                L.privateLog.info("WifiService::bind socket to wifi network success");
            } else {
                L.privateLog.error("WifiService::bind socket to wifi network not successful");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            L.privateLog.warn("WifiService::bind socket to wifi network unsuccessful");
            // Restores the interrupt so the check in run sees it and stops before connecting.
            Thread.currentThread().interrupt();
        }
        // Still pending means onAvailable never ran; claiming the flag here unregisters the
        // request and makes any later onAvailable return without binding.
        if (callback != null && pending.compareAndSet(true, false)) {
            connectivityManager.unregisterNetworkCallback(callback);
        }
    }
}
