/*
 * Searches for Deepers over Bluetooth and Wi-Fi, using the scan probes selected by bit 1 and bit 2
 * of probeFlags, or DeeperProbe.EMPTY. Two loops run together. onCreate and run poll on the
 * handler every 100 ms, restart any probe that reports stable and post an update once neither
 * does. A background thread asks the handler to dispatch finder results every 5 seconds until the
 * search ends or the finder is stopped. getFoundConnectors merges what both probes have found.
 */
package com.lanreren.deeper.communication;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;

final class DeeperFinder extends NetworkAgent implements Runnable {
    private final int finderId;
    private final DeeperProbe bluetoothProbe;
    private final DeeperProbe wifiProbe;
    private final int probeFlags;
    private Thread searchThread;

    DeeperFinder(Context context, CommunicationHandler handler, int probeFlags, int finderId,
                 BluetoothService bluetoothService, WifiService wifiService) {
        super(context, handler, bluetoothService, wifiService);

        this.finderId = finderId;
        this.probeFlags = probeFlags;
        // Example: flags 3 uses both probes and flags 2 uses only Wi-Fi. The Wi-Fi full scan
        // already begins here in the constructor.
        this.bluetoothProbe = (this.probeFlags & 1) == 0
                ? DeeperProbe.EMPTY
                : this.bluetoothService.getScanProbe();

        this.wifiProbe = (this.probeFlags & 2) == 0
                ? DeeperProbe.EMPTY
                : this.wifiService.startFullScan();

        // The results thread starts at construction, before onCreate is called.
        startSearchThread();
    }

    public ArrayList<DeeperConnector> getFoundConnectors() {
        final Collection<DeeperConnector> bluetoothDeepers = bluetoothProbe.getDeepers();
        final Collection<DeeperConnector> wifiDeepers = wifiProbe.getDeepers();
        final ArrayList<DeeperConnector> all = new ArrayList<>(bluetoothDeepers.size() + wifiDeepers.size());
        // Wi-Fi results come before Bluetooth ones in the returned list.
        all.addAll(wifiDeepers);
        all.addAll(bluetoothDeepers);

        return all;
    }

    public int getFinderId() {
        return finderId;
    }

    public void onCreate() {
        startTime = System.currentTimeMillis();

        DeeperLog.privateLog.info("DeeperFinder::onCreate");
        // When neither probe reports stable at the start, the update is posted at once and no
        // polling is scheduled.
        if (isSearchFinished()) {
            postUpdate();
            return;
        }

        run();
    }

    private boolean isSearchFinished() {
        return !wifiProbe.isStable() && !bluetoothProbe.isStable();
    }

    @Override
    public void run() {
        // Each tick starts again any probe that reports stable.
        if (bluetoothProbe.isStable()) {
            bluetoothProbe.start();
        }

        if (wifiProbe.isStable()) {
            wifiProbe.start();
        }

        if (isSearchFinished()) {
            postUpdate();
        } else {
            handler.postDelayed(this, 100L);
        }
    }

    @Override
    public void stop() {
        // The search thread is not interrupted here. It leaves its loop at the first isStopped
        // check after its current 5-second sleep.
        super.stop();

        DeeperLog.privateLog.info("DeeperFinder::onExitRequested");
        bluetoothProbe.stop();
        wifiProbe.stop();

        searchThread = null;
        postUpdate();
    }

    private long startTime;

    @Override
    public void onDestroy() {
        // Whole seconds since onCreate set startTime.
        final long elapsed = (System.currentTimeMillis() - startTime) / 1000L;
        DeeperLog.privateLog.info("DeeperFinder::onDestroy > Deepers search finished after: " + elapsed + "sec.");

        // Removes any pending 100 ms poll so run does not fire after destruction.
        handler.removeCallbacks(this);
        searchThread = null;
    }

    private void startSearchThread() {
        // Guards against starting a second results thread.
        if (searchThread != null) {
            return;
        }
        searchThread = new Thread(() -> {searchLoop();});
        searchThread.start();
    }

    private void searchLoop() {
        while (!isSearchFinished() && !isStopped()) {
            // The sleep comes before each dispatch, so the first results dispatch happens 5
            // seconds after construction.
            SystemClock.sleep(5000);
            if (handler != null) {
                handler.dispatchFinderResults();
            }
        }
    }
}
