/*
 * Runs a WiFi discovery as a state machine that the owner advances by calling start repeatedly:
 * state 3 checks WiFi and turns it on if needed, state 5 waits for it to come on and starts a
 * scan, and state 6 waits for results until the timeout. Scan results reach onScanResults, which
 * turns matching access points into connectors, stored once per address alongside their
 * ScanResult, and posts run on the handler for further scans. When the search ends in state 0,
 * createConfiguration can build a WifiConfiguration for a stored result chosen by BSSID.
 */
package com.lanreren.deeper.communication;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Searches for running WiFi based Deepers and provides configuration required to connect to them
 */
class WifiProbe extends DeeperProbe implements Runnable {

    private final WifiService wifiService;
    private final WifiManager wifiManager;
    private final long timeout;
    private final long rescanInterval;
    /**
     * Kept in step with scanResults by index; an entry added from the current connection has a
     * null scan result.
     */
    private ArrayList<DeeperConnector> connectors = new ArrayList<>();
    private ArrayList<ScanResult> scanResults = new ArrayList<>();
    /**
     * Time of the last startScan request, used by onScanResults to space rescans.
     */
    private long lastScanTime;
    /**
     * Set when start itself turns WiFi on; onScanResults then keeps rescanning instead of applying
     * its 6-second cut-off.
     */
    private boolean wifiEnabledByApp;
    /**
     * When a connector whose address equals this name is added, the probe moves to state 2.
     */
    private String targetSsid;

    WifiProbe(
            WifiService wifiService,
            WifiManager wifiManager,
            Handler handler,
            long timeout,
            long rescanInterval,
            int state, String deviceName) {

        super(state, (CommunicationHandler) handler);
        this.wifiService = wifiService;
        this.wifiManager = wifiManager;
        this.timeout = timeout;
        this.rescanInterval = rescanInterval;
        this.targetSsid = deviceName;
    }

    protected void onScanResults(List<ScanResult> scanResults) {
        // Results are ignored unless the probe is still in state 6, so a late broadcast cannot add
        // connectors after the search ended.
        if (getState() != 6 || scanResults == null) {
            return;
        }
        for (int i = 0, size = scanResults.size(); i < size; i++) {
            ScanResult result = scanResults.get(i);
            L.privateLog.info("Wifi > found "+result.SSID+" "+result.BSSID);
            if (WifiService.isDeeperScanResult(result)) {
                addConnector(WifiService.connectorFromScanResult(result), result);
            }
        }

        long elapsedDuration = SystemClock.elapsedRealtime() - this.lastScanTime;
        // Reschedule the next scan while the search is still running
        boolean repeatSearch = getState() == 6;
        if (repeatSearch) {
            if (wifiEnabledByApp) {
                // WiFi was turned on by this probe: keep rescanning, the flag stays set only after 10 seconds
                wifiEnabledByApp = getElapsedTime() > 10000L;
            } else {
                // Stop 6 seconds after the last scan or 10 seconds after the probe started
                repeatSearch = elapsedDuration < 6000L && getElapsedTime() < 10000L;
            }
        }
        if (repeatSearch) {
            L.privateLog.info("WiFi rescan, " + connectors.size() + " collected so far");
            // Spaces scans rescanInterval apart: with an interval of 4000 ms and 1500 ms since the
            // last scan, run is posted 2500 ms later; at 4500 ms it runs at once.
            long nextScanAfter = rescanInterval - elapsedDuration;
            if (elapsedDuration < rescanInterval) {
                handler.postDelayed(this, nextScanAfter);
            } else {
                run();
            }
        } else {
            // Ending in state 0 is what createConfiguration requires before it builds anything.
            updateState(0);
        }
    }

    @SuppressWarnings("ForLoopReplaceableByForEach")
    private void addConnector(DeeperConnector connector, ScanResult result) {
        // Every matching result is reported, duplicates included, before the address check below.
        reportDeeper(connector);

        String address = connector.getAddress();
        // Deduplicated by address, so the first ScanResult seen for an access point is the one
        // kept.
        for (int i = 0, size = connectors.size(); i < size; i++) {
            if (TextUtils.equals(connectors.get(i).getAddress(), address)) {
                return;
            }
        }
        connectors.add(connector);
        scanResults.add(result);
        if (TextUtils.equals(targetSsid, address)) {
            updateState(2);
        }
    }

    @SuppressWarnings("deprecation")
    WifiConfiguration createConfiguration(String bssid, int securityType) {
        // Only after the search has ended in state 0; otherwise, or with no stored result whose
        // BSSID matches ignoring case, null is returned.
        if (getState() != 0) {
            return null;
        }
        final int WIFI_SECURITY_WEP = 1;
        final int WIFI_SECURITY_PSK = 2;
        final int WIFI_SECURITY_WPA = 3;
        final int WIFI_SECURITY_RSN = 4;
        final int WIFI_SECURITY_802_1X = 5;
        final int WIFI_SECURITY_WPAPSK = 6;

        for (int i = 0, size = scanResults.size(); i < size; i++) {
            ScanResult result = scanResults.get(i);

            // Null entries come from connectors added from the current connection and are skipped;
            // bssid itself must not be null.
            if (result != null && bssid.equalsIgnoreCase(result.BSSID)) {
                WifiConfiguration config = applyHiddenFlags(new WifiConfiguration());

                // WifiConfiguration takes a named SSID wrapped in double quotes.
                config.SSID = "\"" + result.SSID + "\"";
                config.BSSID = result.BSSID;

                // securityType values outside both groups leave only the SSID, BSSID and hidden
                // flags set.
                switch (securityType) {
                    case WIFI_SECURITY_WPA:
                    case WIFI_SECURITY_RSN:
                    case WIFI_SECURITY_802_1X:
                    case WIFI_SECURITY_WPAPSK:
                    case 7:
                        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                        config.allowedAuthAlgorithms.clear();
                        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                        break;
                    case WIFI_SECURITY_WEP:
                    case WIFI_SECURITY_PSK:
                        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                        config.preSharedKey = "\"12345678\"";
                        break;
                }
                return config;
            }
        }
        return null;
    }

    /**
     * Sets three WifiConfiguration fields by name through reflection; if one is missing or
     * inaccessible the exception is printed and the config comes back with only the fields set
     * before it.
     */
    static WifiConfiguration applyHiddenFlags(WifiConfiguration config) {
        try {
            config.getClass().getField("noInternetAccessExpected").setBoolean(config, true);
            config.getClass().getField("numAssociation").setInt(config, 1);
            config.getClass().getField("numNoInternetAccessReports").setInt(config, 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return config;
    }

    @Override
    public synchronized void start() {
        switch (getState()) {
            case 3:
                if (!wifiService.canUseWifi()) {
                    CommunicationHandler.broadcastFailure(this.handler, "WiFi is off and can't be turned on");
                    updateState(1);
                    return;
                }
                // Turning WiFi on is asynchronous, so this call only moves to state 5 and a later
                // start call checks whether it came on.
                if (wifiManager != null && !wifiManager.isWifiEnabled()) {
                    wifiEnabledByApp = true;
                    boolean result = false;
                    try {
                        result = wifiManager.setWifiEnabled(true);
                    } catch(SecurityException e) {}
                    if (!result) {
                        CommunicationHandler.broadcastFailure(this.handler, "WiFi refused to turn on");
                        updateState(1);
                        return;
                    }
                    setState(5);
                    return;
                }
                // WiFi is already on: continue as if it has just been enabled
            case 5:
                if (this.wifiManager == null) {
                    return;
                } else if (!this.wifiManager.isWifiEnabled()) {
                    if (getElapsedTime() > this.timeout) {
                        CommunicationHandler.broadcastFailure(this.handler, "WiFi enabling timed out");
                        updateState(1);
                        return;
                    }
                    return;
                } else {
                    if (getState() == 5) {
                        L.privateLog.debug("WiFi enabled in " + getElapsedTime());
                    } else {
                        L.privateLog.verbose("WiFi was found enabled");
                    }
                    if (wifiService.canChangeWifi()) {
                        // If startScan is refused the state stays 5, so the next start call tries
                        // again until the timeout.
                        if (wifiManager.startScan()) {
                            this.lastScanTime = SystemClock.elapsedRealtime();
                            setState(6);
                        } else if (getElapsedTime() > this.timeout) {
                            CommunicationHandler.broadcastFailure(handler, "Cannot start WiFi scanning");
                            updateState(1);
                        }
                    }
                    // A phone already connected to a Deeper network gets that network added, with
                    // no ScanResult, even when scanning is not allowed.
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    if (WifiService.isDeeperNetwork(connectionInfo)) {
                        addConnector(WifiService.connectorFromInfo(connectionInfo), null);
                    }
                    // Without permission to change WiFi, the probe ends in state 1 with at most
                    // the current network found.
                    if (!wifiService.canChangeWifi()) {
                        updateState(1);
                    }
                    return;
                }
            case 6:
                // If results stop arriving, the search ends in state 1 once the probe's elapsed
                // time passes timeout.
                if (getElapsedTime() > timeout) {
                    L.privateLog.info("WiFi scan timeout");
                    updateState(1);
                }
                return;
            default:
                break;
        }
    }

    @Override
    public void stop() {
        // Stopping sets state 1 only while isStable holds.
        if (isStable()) {
            updateState(1);
        }
    }

    @Override
    protected void updateState(int state) {
        super.updateState(state);
        // Logged on every state change, not only when the search ends.
        L.privateLog.info("Wifi Deepers scan finished in: " + (lastUpdateTime - startTime) + "ms.");
    }

    @Override
    public Collection<DeeperConnector> getDeepers() {
        L.privateLog.info("Wifi Deepers found: " + connectors.size()+" "+connectors);
        // The non-empty case returns a read-only view of the live list, so connectors added later
        // show through it.
        return connectors.size() == 0 ? Collections.<DeeperConnector>emptyList() : Collections.unmodifiableCollection(connectors);
    }

    @Override
    public void run() {
        // Posted by onScanResults and does nothing once the search has left state 6; the startScan
        // result is ignored, but lastScanTime is reset so the next spacing is measured from here.
        if (getState() != 6) {
            return;
        }
        this.lastScanTime = SystemClock.elapsedRealtime();
        wifiManager.startScan();
    }
}
