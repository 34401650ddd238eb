/*
 * Runs one Bluetooth or WiFi stream connection on background threads. A factory method builds the
 * object and starts a reader thread that loops on blocking reads and hands each chunk to the
 * listener. The WiFi factory also starts a thread that receives UDP packets on port 2000 and hands
 * them to the same listener. Teardown goes through close(), whose finishing flag makes it run
 * once: it closes both streams and the socket, which ends blocking reads, and interrupts the
 * broadcast thread. A semaphore makes the reader thread wait for the broadcast thread to end
 * before it reports the closed stream, and callers poll the two timeout checks.
 */
package com.lanreren.deeper.communication;

import android.bluetooth.BluetoothSocket;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Wraps a Bluetooth or WiFi socket. A reader thread passes incoming bytes to
 * the listener; for WiFi a second thread listens for UDP broadcasts.
 */
final class SocketConnection {
    interface Listener {
        /**
         * Handles data received by the Socket. Returns whether the data was
         * properly handled.
         */
        boolean handleData(byte[] data, int size, boolean fromBroadcast);
        /**
         * Called by the reader thread as it exits, and only if close() had set the finishing flag.
         */
        void onStreamClosed();

        /**
         * A false value ends the broadcast loop and stops openSocket from retrying.
         */
        boolean isConnected();
        boolean isReceiving();
        /**
         * Called at most once per connection, on the fourth failed bind of the UDP port.
         */
        void onBindFailure();
    }

    /**
     * Guards the closed flag so the streams and socket are closed by one thread only.
     */
    private final Object lock = new Object();
    private boolean closed = false;

    /**
     * Gates the reader thread's exit: Bluetooth starts with one permit so the acquire passes at
     * once, while WiFi starts with none and waits for the broadcast thread's release.
     */
    private final Semaphore semaphore;
    private final Socket wifiSocket;
    private final BluetoothSocket bluetoothSocket;
    /**
     * Set once by close(); write() then drops data, and the threads treat read errors as expected
     * shutdown.
     */
    private AtomicBoolean finishing = new AtomicBoolean(false);
    private final Listener listener;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final WifiManager.WifiLock wifiLock;
    private final WifiManager.MulticastLock multicastLock;
    /**
     * Reset just before each blocking read, so it measures how long the current read has been
     * waiting.
     */
    private AtomicLong lastReadNanos = new AtomicLong(0);
    /**
     * Updated only by the broadcast thread when a non-empty packet arrives.
     */
    private long lastBroadcastNanos = System.nanoTime();
    /**
     * Counts bind failures over the life of this connection, so it is not reset between retries.
     */
    private int bindFailures = 0;
    private boolean bindFailureReported = false;

    private SocketConnection(Semaphore semaphore,
                             Socket wifiSocket,
                             BluetoothSocket bluetoothSocket,
                             InputStream inputStream,
                             OutputStream outputStream,
                             Listener listener,
                             WifiManager.WifiLock wifiLock, WifiManager.MulticastLock multicastLock) {
        this.wifiSocket = wifiSocket;
        this.bluetoothSocket = bluetoothSocket;
        this.listener = listener;
        this.wifiLock = wifiLock;
        this.multicastLock = multicastLock;
        this.semaphore = semaphore;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        lastReadNanos.set(System.nanoTime());
    }

    /**
     * Bluetooth has no broadcast thread, so the semaphore gets one permit to let the reader thread
     * finish without waiting.
     */
    static SocketConnection create(BluetoothSocket socket, Listener listener)
            throws IOException {
        Semaphore semaphore = new Semaphore(1);
        SocketConnection socketConnection = new SocketConnection(semaphore, null, socket,
                socket.getInputStream(), socket.getOutputStream(), listener,
                null, null);
        L.privateLog.info("starting Bluetooth connection");
        socketConnection.readerThread.start();
        return socketConnection;
    }

    /**
     * The two locks must be non-null because the broadcast thread acquires and releases them.
     */
    static SocketConnection create(Socket socket, Listener listener,
                                    WifiManager.WifiLock wifiLock, WifiManager.MulticastLock multicastLock)
            throws IOException {
        Semaphore semaphore = new Semaphore(0);
        SocketConnection socketConnection = new SocketConnection(semaphore,
                socket, null, socket.getInputStream(), socket.getOutputStream(),
                listener, wifiLock, multicastLock);
        L.privateLog.info("starting WiFi connection");
        socketConnection.readerThread.start();
        socketConnection.broadcastThread.start();
        return socketConnection;
    }

    public void write(byte[] data, int size) {
        // After close() has started, writes are silently dropped instead of failing on a closed
        // stream.
        if (finishing.get()) {
            return;
        }
        try {
            outputStream.write(data, 0, size);
        } catch (IOException e) {
            L.privateLog.logWithTrace(
                    Log.ERROR, "Write attempt failed", e);
            // A failed write tears down the whole connection, which also ends the reader thread.
            close();
        }
    }

    public void close() {
        // getAndSet lets exactly one caller run the teardown even when several threads call
        // close() at once.
        if (!finishing.getAndSet(true)) {
            closeAll();
        } else {
            L.privateLog.debug("already finishing");
        }
    }

    private void closeAll() {
        try {
            synchronized (lock) {
                if (!closed) {
                    closed = true;
                    try {
                        // Closing the input stream makes the reader thread's blocking read throw,
                        // which ends its loop.
                        inputStream.close();
                        Thread.yield();
                        L.privateLog.warn("Input stream closed");
                    } catch (IOException e) {
                        L.privateLog.logWithTrace(Log.ERROR, "failed to close input stream", e);
                    } finally {
                        // Nested finally blocks make sure the output stream and socket are still
                        // closed when an earlier close throws.
                        try {
                            outputStream.close();
                            Thread.yield();
                            L.privateLog.warn("Output stream closed");
                        } catch (IOException e) {
                            L.privateLog.logWithTrace(Log.ERROR, "failed to close output stream", e);
                        } finally {
                            if (wifiSocket != null) {
                                wifiSocket.close();
                                L.privateLog.error("WiFi socket closed");
                                // The UDP receive wakes within its 300 ms timeout and then sees
                                // the interrupt or the finishing flag.
                                broadcastThread.interrupt();
                            }
                            if (bluetoothSocket != null) {
                                bluetoothSocket.close();
                                L.privateLog.error("Bluetooth socket closed");
                            }
                        }
                    }
                } else {
                    L.privateLog.error("socket already closed");
                }
            }
        } catch (IOException e) {
            AdminHooks.getInstance().reportException(e);
            L.privateLog.logWithTrace(Log.ERROR, "failed to close socket", e);
        }
    }

    /**
     * Both values are in nanoseconds; for example, with an interval of 5,000,000,000 and a read
     * that has blocked for 6 s, the connection is closed and true is returned.
     */
    public boolean isReadTimedOut(long timeOutResetInterval) {
        if (System.nanoTime() - lastReadNanos.get() > timeOutResetInterval) {
            L.privateLog.error("reading timeout");
            close();
            return true;
        }
        return false;
    }

    /**
     * Reports a broadcast gap without closing anything; it is true only while the listener is both
     * connected and receiving.
     */
    public boolean isSonarTimedOut(long timeOutRestartInterval) {
        if (listener.isConnected()) {
            if (listener.isReceiving() && (System.nanoTime() - lastBroadcastNanos > timeOutRestartInterval)) {
                L.privateLog.info("Sonar data receiving timeout");
                return true;
            }
        }
        return false;
    }

    private final Thread readerThread = new Thread() {
        @Override
        public void run() {
            setName("DeeperSocketConnection");
            L.privateLog.info("Thread started");
            // The same buffer is refilled on every read, so the listener must use the data before
            // handleData returns.
            final byte[] buffer = new byte[300];
            int bytes;
            try {
                while (true) {
                    try {
                        lastReadNanos.set(System.nanoTime());
                        // A read of zero bytes just loops again; only end of stream, signalled by
                        // a negative count, closes the connection.
                        if ((bytes = inputStream.read(buffer)) > 0) {
                            // The return value is ignored here, unlike in the broadcast thread.
                            listener.handleData(buffer, bytes, false);
                        } else if (bytes < 0) {
                            close();
                            return;
                        }
                    } catch (IOException e) {
                        // Once finishing is set, the exception comes from close() having shut the
                        // stream, so it is not treated as an error.
                        if (finishing.get()) {
                            L.privateLog.info("Stopped reading socket");
                        } else {
                            L.privateLog.logWithTrace(Log.ERROR, "Read attempt failed", e);
                            close();
                        }
                        break;
                    } catch (NullPointerException e) {
                        AdminHooks.getInstance().reportException(e);
                        break;
                    }
                }
            } finally {
                try {
                    // For WiFi this waits until the broadcast thread has ended and released the semaphore.
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    L.privateLog.logWithTrace(Log.ERROR,
                            "Cannot wait for broadcast to end", e);
                }
                if(finishing.get()) {
                    // Notify the listener only when the connection was closed deliberately.
                    listener.onStreamClosed();
                }
                L.privateLog.info("Thread exit");
            }
        }
    };

    private final Thread broadcastThread = new Thread() {
        @Override
        public void run() {
            setName("DeeperBroadcastListener");
            L.privateLog.info("Thread started");

            final byte[] buffer = new byte[2000];
            final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            DatagramSocket socket = null;
            long bytesHandled = 0;
            lastBroadcastNanos = System.nanoTime();

            try {
                wifiLock.acquire();
                multicastLock.acquire();
                socket = openSocket();

                L.privateLog.warn("listen to broadcasts");
                while (socket != null) {
                    // Clearing the buffer keeps bytes from a longer earlier packet out of the next
                    // one.
                    Arrays.fill(buffer, (byte) 0);
                    // receive() shrinks the packet length to the size of the last packet, so it
                    // must be reset to the full 2000 bytes each time.
                    packet.setLength(buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (InterruptedIOException e) {
                        // A timeout after 300 ms leaves no data; length zero makes the loop skip
                        // handleData and just recheck the exit conditions.
                        packet.setLength(0);
                        if(listener.isReceiving()) {
                            L.privateLog.verbose("broadcast listening time out");
                        }
                    }
                    if (finishing.get() || isInterrupted() || !listener.isConnected()) {
                        L.privateLog.verbose("end broadcast reading: " +
                                (finishing.get() ? "finishing":
                                        isInterrupted() ? "was interrupted" : "stopped listening"));
                        if (!listener.isConnected() && !finishing.get() && !isInterrupted()) {
                            // The listener stopped without the connection finishing or the thread
                            // being interrupted.
                            AdminHooks.getInstance().reportMessage("cut off broadcast thread");
                        }
                        break;
                    } else {
                        if (packet.getLength() > 0) {
                            lastBroadcastNanos = System.nanoTime();
                            // A false result means the listener cannot take broadcast data, so the
                            // whole connection is closed.
                            if (!listener.handleData(buffer, packet.getLength(), true)) {
                                L.privateLog.error("cannot handle incoming data");
                                AdminHooks.getInstance().reportMessage("orphaned broadcast thread");
                                close();
                                // we close everything, if we cannot handle the data.
                                break;
                            }
                            bytesHandled += packet.getLength();
                        }
                    }
                }
            } catch (IOException e) {
                L.privateLog.logWithTrace(Log.ERROR, "broadcast reading failed", e);
                AdminHooks.getInstance().reportException(e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag cleared when the sleep in openSocket was
                // interrupted.
                interrupt();
                L.privateLog.logWithTrace(Log.ERROR, "broadcast reading interrupted", e);
                AdminHooks.getInstance().reportException(e);
            } finally {
                wifiLock.release();
                multicastLock.release();
                // Releasing the permit lets the reader thread's finally block go on to notify the
                // listener.
                semaphore.release();
                if (socket != null) {
                    socket.close();
                }
                L.privateLog.info("Thread exit, handled " + bytesHandled);
            }
        }

        // Returns null without throwing when the connection finishes or the listener disconnects
        // before a bind succeeds.
        DatagramSocket openSocket() throws IOException, InterruptedException {
            DatagramSocket socket = null;
            long startTime = SystemClock.elapsedRealtime();
            int iterations = 0;
            while (socket == null && !finishing.get() && listener.isConnected()) {
                iterations++;
                // Retries once a second while the port cannot be bound
                try {
                    // Only a BindException is retried; any other IOException ends the broadcast
                    // thread through its catch block.
                    socket = new DatagramSocket(2000);
                    socket.setSoTimeout(300);
                } catch (BindException e) {
                    if(!bindFailureReported) {
                        bindFailures++;
                        // For example, failures one to three are only logged, and the fourth sets
                        // the reported flag and calls onBindFailure once.
                        if(bindFailures > 3) {
                            bindFailureReported = true;
                            listener.onBindFailure();
                        }
                    }
                    L.privateLog.logWithTrace(Log.ERROR, "failed to open broadcast socket", e);
                    Thread.sleep(1000);
                }
            }
            if(socket == null) {
                // The elapsed time uses integer division, so 5 attempts over 4,500 ms report 4 s.
                AdminHooks.getInstance().reportException(
                        new SocketTimeoutException("Failed to open udp socket with " + iterations +
                        " attempts in " + (SystemClock.elapsedRealtime() - startTime)/1000 + "s"));
            }

            return socket;
        }
    };
}
