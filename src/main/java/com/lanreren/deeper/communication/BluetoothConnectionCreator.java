/*
 * Opens an RFCOMM connection to one Deeper on its own thread, retrying connect() up to a set
 * number of times with growing pauses. Before a retry it may check through a BluetoothService
 * probe that the device is still visible. After an "Unable to start Service Discovery" failure it
 * may turn the adapter off and on, at most once per ten minutes, with the last reboot time kept in
 * the service. On success the socket is wrapped in a SocketConnection, on any other exit it is
 * closed, and in every case onFinished is posted to the handler when run() ends.
 */
package com.lanreren.deeper.communication;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

class BluetoothConnectionCreator extends Thread implements DeeperConnectionCreator {
    private final BluetoothService service;
    private final DeeperConnector connector;
    private final String address;
    private final Handler handler;
    private final Runnable onFinished;
    private final SocketConnection.Listener listener;
    /**
     * Set by cancel() from another thread; volatile so the loops in run() see the change without
     * locking.
     */
    private volatile boolean cancelled;
    /**
     * Owned by this thread until SocketConnection.create takes it; the finally block in run()
     * closes it if no connection was made.
     */
    private BluetoothSocket socket;
    private SocketConnection connection;
    private final int maxAttempts;

    public BluetoothConnectionCreator(int attemptCount,
                                      BluetoothService connectors,
                                      DeeperConnector target,
                                      Handler handler,
                                      Runnable onFinished,
                                      SocketConnection.Listener listener) {
        this.maxAttempts = attemptCount;
        this.service = connectors;
        this.connector = target;
        this.address = target.getAddress();
        this.handler = handler;
        this.onFinished = onFinished;
        this.listener = listener;
        this.cancelled = false;
    }

    @Override
    public final SocketConnection createConnection() {
        // Null until run() succeeds; onFinished is posted only after this field is set, so read it
        // from that callback.
        return connection;
    }

    private void createSocket() {
        try {
            L.privateLog.verbose("socket request");
            socket = service.createSocket(address);
        } catch (IOException e) {
            L.general.log(Log.ERROR, "Socket::create() failed", e);
        }
    }

    @Override
    public void cancel() {
        // Only the first call interrupts the thread; the interrupt makes a pending or later
        // Thread.sleep throw, and run() then returns.
        boolean wasRunning = !cancelled;
        cancelled = true;
        if (wasRunning) {
            // this should leave the sleep block earlier
            this.interrupt();
        }
    }

    @Override
    public void run() {
        try {
            L.privateLog.debug("start connecting");
            createSocket();

            // no socket - no chance
            int maxAttempts = socket != null? this.maxAttempts : 0;

            boolean rebootNeeded = false;

            // Attempt 1 connects at once; every later attempt first waits, and may reboot
            // Bluetooth or check visibility before connecting.
            for (int attempt = 1; attempt <= maxAttempts; attempt ++) {
                if (attempt != 1) {
                    long rebootTime = System.nanoTime();
                    boolean rebooting = false;
                    boolean resting = false;
                    if (rebootNeeded) {
                        // disable() returns true only if the adapter was already off or accepted
                        // the request; the time is stored in the service so the ten-minute check
                        // in the catch block sees it on later failures.
                        if (service.disable()) {
                            // Bluetooth is disabled
                            rebootTime = System.nanoTime();
                            service.setLastRebootTime(rebootTime);
                            L.privateLog.debug("Reboot step 1 - turn off");
                            rebooting = true; // first stage of reboot
                        } else {
                            L.privateLog.warn("Reboot needed, but not allowed");
                        }
                        rebootNeeded = false;
                    }

                    // The pause grows with the attempt number and stops growing at five: attempt 2
                    // waits 1000 ms, attempt 3 1500 ms, attempt 5 and later 2500 ms.
                    int delay = 500 * Math.min(attempt, 5);

                    try {
                        if (!rebooting) {
                            // check if the connection is recent enough to try without scan/probe
                            long t = service.getTimeSinceSeen(connector);
                            if (t < 0 || t > 40000) {
                                L.privateLog.warn("Deeper is long unseen, check if it is discoverable");
                                DeeperProbe probe = service.getProbeFor(connector);
                                // Calls start() every 102 ms until isStable() turns false or
                                // cancel() is called.
                                while (!cancelled) {
                                    probe.start();
                                    if (!probe.isStable()) {
                                        break;
                                    }
                                    Thread.sleep(102);
                                }
                                if (probe.getDeepers().contains(connector)) {
                                    // skip the sleep period
                                    delay = 0; // don't want to enter the sleep block
                                } else {
                                    L.privateLog.info("Deeper is not visible - abort connecting");
                                    return;
                                }
                            }
                        }

                        // Sleeps in 102 ms steps until the delay is covered, e.g. 1000 ms gives
                        // ten sleeps (i = 0..9, since 10 * 102 > 1000). While rebooting or resting
                        // the loop goes on regardless of the delay and of the cancelled flag; only
                        // an interrupt leaves it early then.
                        for (int i = 0; ((i * 102) < delay && !cancelled) || rebooting || resting; i ++) {
                            Thread.sleep(102);
                            if (rebooting) {
                                long timeout1 = 333000000L; // 333ms until turn on looks like necessary
                                // 5000/1000 is 5, turned into 5 seconds in nanoseconds below by
                                // multiplying by 1e9.
                                int timeout2 = 5000/1000; // 5000ms to set Bluetooth it has gone wrong
                                boolean isWaiting = System.nanoTime() - rebootTime < timeout1;
                                boolean abort = System.nanoTime() - rebootTime > timeout2 * 1000000000L;
                                // Turns Bluetooth back on once at least 333 ms have passed and the
                                // adapter reports off, or after 5 s whatever its state, then
                                // starts the resting phase timed from this moment.
                                if ((!isWaiting && !service.isEnabled()) || abort) {
                                    service.enable();
                                    rebootTime = System.nanoTime();
                                    L.privateLog.debug("Reboot step 2 - turn on *" + !abort);
                                    rebooting = false;
                                    resting = true;
                                }
                            } else if (resting) {
                                long timeout1 = 333000000L; // 333ms until turn on looks like necessary
                                int timeout2 = 5000/1000; // 5000ms to set Bluetooth it has gone wrong
                                boolean isWaiting = System.nanoTime() - rebootTime < timeout1;
                                boolean abort = System.nanoTime() - rebootTime > timeout2 * 1000000000L;
                                // Resting ends once 333 ms have passed and the adapter reports on,
                                // or after 5 s; the connect attempt follows.
                                if ((!isWaiting && service.isEnabled()) || abort) {
                                    L.privateLog.debug("Reboot step 3 - complete *" + !abort);
                                    resting = false;
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        L.privateLog.info("Connecting was interrupted");
                        return;
                    }
                }

                // Catches a cancel() that came before the first attempt or that ended the delay
                // loop through its cancelled condition.
                if (cancelled) {
                    L.privateLog.info("Connecting is cancelled");
                    return;
                }

                try {
                    L.privateLog.info("socket.connect(" + address + "), attempt #" + attempt);
                    try {
                        // A NullPointerException from connect() is reported through AdminHooks and
                        // rethrown as an IOException, so it takes the same retry path as other
                        // connect failures.
                        socket.connect();
                    } catch (NullPointerException e) {
                        // that's Sony * again *
                        AdminHooks.getInstance().reportException(e);
                        throw new IOException("Sony is probably trolling us", e);
                    }
                    L.privateLog.verbose("socket connected");

                    // A cancel during connect() drops the connected socket: connection stays null,
                    // so the finally block closes it.
                    if (cancelled) {
                        return;
                    }

                    try {
                        // Short pause before the streams are opened; an interrupt here also ends
                        // run() with the socket closed.
                        Thread.sleep(80);
                    } catch (InterruptedException e) {
                        L.privateLog.info("Connection is terminated before opening streams");
                        return;
                    }
                    connection = SocketConnection.create(socket, listener);
                    return;
                } catch (final IOException e) {
                    L.privateLog.debug("BluetoothSocket::connect() failed: " + e.getMessage());
                    // Only this message text leads to a reboot request; other IOExceptions just
                    // move on to the next attempt.
                    if (TextUtils.equals(e.getMessage(), "Unable to start Service Discovery")) {
                        Long rebootTime = service.getLastRebootTime();
                        // lastRebootTime is a System.nanoTime value and 600 * 1e9 ns is ten
                        // minutes. The flag is acted on at the start of the next attempt, so a
                        // failure on the last attempt never reboots.
                        if (rebootTime == null || System.nanoTime() - rebootTime > (600 * 1000000000L) + 1000) {
                            // the last reboot was out of the 10 minute range
                            L.privateLog.warn("Bluetooth reboot is recommended");
                            rebootNeeded = true;
                        } else {
                            L.privateLog.warn("Bluetooth reboot is indicated, but delayed");
                        }
                    }

                }
            }
        } finally {
            // Any exit without a SocketConnection, including a return from inside the loop, closes
            // the socket here; a close failure is logged and reported through AdminHooks.
            if (connection == null && socket != null) {
                // some garbage have happened
                try {
                    socket.close();
                    socket = null;
                } catch (IOException e) {
                    L.general.log(Log.ERROR, "failed to close Bluetooth socket", e);
                    AdminHooks.getInstance().reportException(e);
                }
            }
            L.privateLog.debug("end connecting");
            // Runs on every exit, so the owner's callback fires exactly once per run() on the
            // handler's thread.
            handler.post(onFinished);
        }
    }
}
