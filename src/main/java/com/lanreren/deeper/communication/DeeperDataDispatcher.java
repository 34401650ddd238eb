/*
 * Connects one open Deeper socket to the native protocol code and passes what it yields to the
 * app. Received bytes go to the native handleReceivedBytes. Outgoing bytes wait in ByteContainers
 * handed out by getOutputContainer, and flushOutputBuffers writes them to the connection after
 * each native step. The report and broadcast methods pass results to listeners held by the
 * connector or send them as local broadcast intents. A session timer starts at the first status 1
 * and is reported once as a duration. Callers construct the dispatcher, call onConnected, feed it
 * bytes and heartbeats, and finish with release.
 */
package com.lanreren.deeper.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lanreren.deeper.presentation.DeeperGpsStatusChangeListener;
import com.lanreren.deeper.presentation.DeeperLocationListener;
import com.lanreren.deeper.presentation.SonarDataCharacteristic;
import com.lanreren.deeper.presentation.SonarDataListener;

import eu.eldenia.sdk.firmware.FirmwareFileUtils;
import eu.eldenia.sdk.firmware.FirmwarePrefsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

final class DeeperDataDispatcher extends BroadcastReceiver {
    private final Context context;
    private final DeeperConnector connector;
    private final int connectorId;
    private final LocalBroadcastManager broadcastManager;
    private final Intent bytesIntent;

    /**
     * Starts true in the constructor and turns false on the first charger-unavailable broadcast.
     * No shown code sets it back, so requestCharger keeps returning 0 after that.
     */
    private boolean chargerAvailable;
    /**
     * Holds System.nanoTime from the first native status 1. Null means no session is being timed,
     * and reportSession clears it after sending.
     */
    private Long sessionStart;
    /**
     * Once markSessionReported sets this, reportSession sends nothing for this dispatcher.
     */
    private boolean sessionReported;
    /**
     * Opened lazily by accessResource and set back to null at end of stream, on a read error or in
     * release. A later accessResource call therefore starts reading from the beginning again.
     */
    private InputStream firmwareStream;
    private byte[] readBuffer;
    /**
     * The constructor adds one 300-byte container and flushOutputBuffers always leaves exactly one
     * behind. The queue is therefore never empty, which getOutputContainer relies on when it calls
     * peekLast.
     */
    private final ArrayDeque<ByteContainer> outputBuffers = new ArrayDeque<>();
    private int deeperModel = -1;
    /**
     * Looked up from the connector's descriptor on the first reportReceivedData call and kept.
     * While the lookup gives null, it is retried on each call.
     */
    private SonarDataCharacteristic sonarCharacteristic;

    public DeeperDataDispatcher(Context context, DeeperConnector connector, int connectorId) {
        this.context = context;
        this.connector = connector;
        this.connectorId = connectorId;
        this.deeperModel = connector.getModel();

        broadcastManager = LocalBroadcastManager.getInstance(this.context);
        final IntentFilter chargerFilter = new IntentFilter();
        chargerFilter.addAction("com.lanreren.deeper.communication.CHARGER_UNAVAILABLE");
        // This receiver is registered only for the charger-unavailable action, so every onReceive
        // call means that event. release unregisters it.
        broadcastManager.registerReceiver(this, chargerFilter);
        chargerAvailable = true;

        close();

        outputBuffers.add(new ByteContainer(300));
        bytesIntent = new Intent("com.lanreren.deeper.communication.BYTES_RECEIVED");
    }

    /**
     * The order is: set the native dispatch frequency, queue a heartbeat that asks for no reply,
     * and pass the stored firmware versions for keys 2, 3 and 4. Only then is the flush done, so
     * bytes queued by those calls go out in one write pass.
     */
    public final void onConnected(final SocketConnection connection, int dispatch) {
        setFrequency(dispatch);
        heartbeat(false);

        final int proFwVersion = FirmwarePrefsUtils.getFwVersion(context, 2);
        final int startFwVersion = FirmwarePrefsUtils.getFwVersion(context, 3);
        final int chirpVersion = FirmwarePrefsUtils.getFwVersion(context, 4);
        DeeperLog.privateLog.debug("setFirmwareVersions: > proFwVersion: " + proFwVersion +
                "; startFwVersion: " + startFwVersion +
                "; chirpFwVersion " + chirpVersion);
        setFirmwareVersions(proFwVersion, startFwVersion, chirpVersion);

        flushOutputBuffers(connection);
    }

    public final int onBytesReceived(boolean rcv, byte[] data, int size, final SocketConnection connection) {
        ByteLogger.logReceived(rcv, data, 0, size);

        // The same intent is sent for every received batch, even one the native parser rejects.
        broadcastManager.sendBroadcast(bytesIntent);

        final int status = handleReceivedBytes(rcv, data, size, connector.getSonarListener());

        // The flush runs before the status is checked, so replies queued while parsing are written
        // even when status 2 ends the session.
        flushOutputBuffers(connection);

        // Only the first status 1 starts the timer, because later ones find sessionStart set.
        // Status 2 closes the session before the already-connected broadcast. Any other status is
        // only returned to the caller.
        if (status == 1 && sessionStart == null) {
            sessionStart = System.nanoTime();
        } else if (status == 2) {
            // Deeper connected to other device.
            reportSession();
            broadcastManager.sendBroadcast(new Intent().setAction("com.lanreren.deeper.communication.REPORT_DEEPER_ALREADY_CONNECTED"));
        }

        return status;
    }

    public final void sendHeartbeat(final SocketConnection connection) {
        heartbeat(true);
        flushOutputBuffers(connection);
    }

    /**
     * Returns the last container when it has room, and otherwise appends a new one of at least 300
     * bytes. Example: with 100 bytes left, a request for 500 adds a 500-byte container. With 0
     * left, a request for 50 adds a 300-byte container.
     */
    public final ByteContainer getOutputContainer(int minCapacity) {
        ByteContainer container = outputBuffers.peekLast();

        if (minCapacity <= container.remaining()) {
            return container;
        }

        container = new ByteContainer(Math.max(minCapacity, 300));
        outputBuffers.addLast(container);

        return container;
    }

    public final void reportReceivedData(float min, float max, float[] raw, byte[] sonar, byte[] command,
                                         final long time, final byte temperature, float batteryPercent,
                                         byte[] messages, int size, boolean isPdr) {
        if (connector == null || connector.getDescriptor() == null) {
            return;
        }

        final SonarDataListener listener = connector.getSonarListener();
        if (sonarCharacteristic == null) {
            sonarCharacteristic = connector.getDescriptor().getSonarDataCharacteristic();
        }

        // Data is dropped unless the connector's status flags equal this dispatcher's connectorId.
        // It is also dropped when there is no listener or no characteristic. The timestamp passed
        // on is wall-clock time, separate from the device time argument.
        if (listener == null || connector.getStatusFlags() != connectorId || sonarCharacteristic == null) {
            return;
        }

        listener.onSonarData(System.currentTimeMillis(), command, messages, sonarCharacteristic,
                min, max, raw, sonar, time, temperature, batteryPercent, size, isPdr);
    }

    public final int[] getLatestFirmwareInfo() {
        DeeperLog.privateLog.debug("getLatestFirmwareInfo > Model: " + deeperModel);
        return FirmwareFileUtils.getLatestFirmwareInfo(context, deeperModel);
    }

    public final byte[] accessResource(int id) {
        if (firmwareStream == null) {
            // Model 0 reads a raw app resource, with the id first mapped through AdminHooks. Every
            // other model reads the stored firmware file for that model.
            if (deeperModel == 0) {
                id = AdminHooks.getInstance().resolveFirmwareResource(id);
                firmwareStream = context.getResources().openRawResource(id);
            } else {
                firmwareStream = FirmwareFileUtils.getFirmwareStream(context, deeperModel);
            }
            // Each call returns at most 240 bytes of firmware.
            readBuffer = new byte[240];
        }

        // When no stream could be opened, the call returns null and the next call tries to open it
        // again.
        if (firmwareStream == null) {
            return null;
        }

        final int read;
        try {
            read = firmwareStream.read(readBuffer);
            // At end of stream the stream is closed and forgotten, so a further call reopens it
            // from the start.
            if (read < 0) {
                DeeperLog.privateLog.info("firmware stream finished");
                firmwareStream.close();
                firmwareStream = null;
                return null;
            }
        } catch (IOException e) {
            DeeperLog.privateLog.log(Log.ERROR, "Operation with resource stream failed", e);
            AdminHooks.getInstance().reportException(e);

            try {
                firmwareStream.close();
            } catch (IOException closeException) {
                AdminHooks.getInstance().reportException(closeException);
            }
            firmwareStream = null;
            return null;
        }

        // A full read returns the shared readBuffer itself, which the next call overwrites, so
        // callers must use it before calling again. A short read returns a trimmed copy. Example:
        // 100 bytes read gives a new 100-byte array.
        if (read == readBuffer.length) {
            return readBuffer;
        } else {
            return Arrays.copyOf(readBuffer, read);
        }
    }

    public final void broadcast(float value) {
        // Exactly 5f sends the update-report action with no extra. Every other value is sent as
        // the firmware update progress extra.
        if (value == 5f) {
            broadcastManager.sendBroadcast(new Intent().setAction("com.lanreren.deeper.communication.REPORT_UPDATE"));
            return;
        }

        broadcastManager.sendBroadcast(new Intent().setAction("com.lanreren.deeper.communication.FIRMWARE_UPDATE").putExtra("progress", value));
    }

    public final int requestCharger() {
        // Returns 1 after broadcasting that a charger is needed, or 0 once the charger-unavailable
        // broadcast has been received.
        if (!chargerAvailable) {
            return 0;
        }

        broadcastManager.sendBroadcast(new Intent().setAction("com.lanreren.deeper.communication.CHARGER_NEEDED"));
        return 1;
    }

    private void broadcastFirmware(byte[] buffer, int type) {
        final StringBuilder firmware = new StringBuilder();
        for (byte b : buffer) {
            if (firmware.length() > 0) {
                firmware.append(" ");
            }

            // Each byte becomes two uppercase hex digits, and Formatter treats a Byte as unsigned.
            // Example: bytes 0x01 and 0xAB give "01 AB".
            firmware.append(String.format("%02X", b));
        }
        broadcastManager.sendBroadcast(new Intent().setAction("com.lanreren.deeper.communication.REPORT_FIRMWARE").putExtra("firmware", firmware.toString()).putExtra("deeper_model", type));
    }

    public final void reportFirmware(byte[] buffer) {
        broadcastFirmware(buffer, 0);
    }

    public final void reportFirmwarePro(byte[] buffer) {
        broadcastFirmware(buffer, 1);
    }

    public final void reportFirmwareProPlus(byte[] buffer) {
        broadcastFirmware(buffer, 2);
    }

    public final void reportFirmwareChirp(final byte[] buffer) {
        broadcastFirmware(buffer, 4);
    }

    public final void reportRestart(final byte[] buffer) {
        // The bytes are decoded with the platform default charset.
        final String firmware = new String(buffer);
        broadcastManager.sendBroadcast(new Intent().setAction("com.lanreren.deeper.communication.REPORT_RESTART").putExtra("firmware", firmware));
    }

    public final void reportLocation(double latitude, double longitude) {
        final DeeperLocationListener listener = connector.getLocationListener();

        if (listener == null) {
            return;
        }

        // Only latitude, longitude and the current wall-clock time are set. Accuracy, altitude and
        // speed stay unset.
        final Location location = new Location("com.lanreren.sdk.deeper");
        location.setTime(System.currentTimeMillis());
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        listener.onLocationChanged(location);
    }

    public final void reportGpsStatus(final int status) {
        final DeeperGpsStatusChangeListener listener = connector.getGpsListener();

        if (listener == null) {
            return;
        }

        listener.onGpsStatusChanged(status);
    }

    public final void reportStatistics(final float pulseCount, final float packetRate, final float errorRate) {
        broadcastManager.sendBroadcast(new Intent().setAction("com.lanreren.deeper.communication.STATISTICS").putExtra("scans", pulseCount).putExtra("speed", packetRate).putExtra("quality", errorRate));
    }

    public final void release() {
        // The order is: stop charger broadcasts, run native close, close the byte log, report any
        // unreported session, then close an open firmware stream.
        broadcastManager.unregisterReceiver(this);

        close();

        ByteLogger.close();

        reportSession();

        if (firmwareStream != null) {
            try {
                firmwareStream.close();
            } catch (IOException e) {
                AdminHooks.getInstance().reportException(e);
            } finally {
                firmwareStream = null;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        chargerAvailable = false;
    }

    public void markSessionReported() {
        sessionReported = true;
    }

    private void reportSession() {
        // Sends at most once per timed session. It does nothing without a start time or after
        // markSessionReported.
        if (sessionStart == null || sessionReported) {
            return;
        }

        String deeperMac = "";
        if (connector != null) {
            deeperMac = connector.getAddress().replace(":", "");
        }

        // Integer division keeps whole seconds, so 90.7e9 elapsed nanoseconds report as 90. The
        // MAC is sent with its colons removed.
        final long elapsed = (System.nanoTime() - sessionStart) / 1000000000L;
        broadcastManager.sendBroadcast(new Intent().setAction("com.lanreren.deeper.communication.REPORT_SESSION")
                .putExtra("duration", elapsed)
                .putExtra("deeperMac", deeperMac)
                .putExtra("deeper_model", deeperModel));

        sessionStart = null;
    }

    private void flushOutputBuffers(final SocketConnection connection) {
        final ByteContainer first = outputBuffers.peekFirst();

        // With several containers, all of them are drained and written in queue order, and empty
        // ones are skipped. The extra containers are then discarded.
        if (outputBuffers.size() != 1) {
            ByteContainer container;
            while ((container = outputBuffers.pollFirst()) != null) {
                final int length = container.dataLength();
                if (length > 0) {
                    connection.write(container.dataBuffer(), length);
                    logOutput(container, length);
                }
            }

            // The first container is reset and put back as the only one, which keeps the
            // one-container invariant.
            first.reset();
            outputBuffers.add(first);
            return;
        }

        final int length = first.dataLength();
        if (length > 0) {
            connection.write(first.dataBuffer(), length);
            logOutput(first, length);
        }

        first.reset();
    }

    private void logOutput(final ByteContainer container, int length) {
        ByteLogger.logSent(container.dataBuffer(), 0, length);
    }

    // Methods used by JNI
    private native int handleReceivedBytes(boolean incoming, byte[] buffer, int size, Object listener);

    private native void setFrequency(int dispatch);

    private native void setFirmwareVersions(int proVersion, int startVersion, int stZero);

    private native void heartbeat(boolean needResponse);

    private native void close();
}
