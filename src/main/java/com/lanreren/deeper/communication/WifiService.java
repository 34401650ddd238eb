/*
 * Wraps the platform Wi-Fi and connectivity services to find, join and talk to access points whose
 * SSID matches a fixed device-name pattern. The constructor registers this object for scan-result
 * broadcasts. onReceive forwards each batch to the current probe and fills an SSID-by-BSSID cache,
 * which connectToAccessPoint later uses, through findExistingNetwork, to reuse a saved network
 * before asking the probe for a new configuration. Scans and waits are represented by probe
 * objects, and startFullScan and checkVisibility reuse the current probe while it reports stable.
 * release unregisters the receiver and puts the radio back to the on/off state captured at
 * construction.
 */
package com.lanreren.deeper.communication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import eu.eldenia.data.preferencies.DevOptions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Acts as its own broadcast receiver, and onReceive is called on the Handler passed to the
 * constructor.
 */
public class WifiService extends BroadcastReceiver {

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final Handler handler;
    /**
     * This is the probe that receives each non-null scan-result list in onReceive. startFullScan
     * and checkVisibility replace it unless it reports stable.
     */
    private WifiProbe probe;
    /**
     * True, if Wi-Fi network was enabled, when we started work.
     */
    private final boolean wifiWasEnabled;
    /**
     * Shows, that wifi should be enabled
     */
    private boolean wifiEnabled;

    /**
     * Default Wi-Fi scan timeout
     */
    private final int scanTimeoutMs = 40000;

    /**
     * Shows that user have CHANGE_WIFI_STATE permission
     */
    private final boolean canChangeWifiState;
    /**
     * Checked once at construction. When it is missing, createSocket only logs the fact and still
     * queries the connectivity service.
     */
    private final boolean canAccessNetworkState;

    /**
     * Caches SSIDs from scan results by BSSID, used by findExistingNetwork.
     */
    private HashMap<String, String> ssidByBssid = new HashMap<>();

    /** The device's address on its network (a developer option) */
    final String deviceAddress;

    /**
     * Stays -1 until connectToAccessPoint records a network id, and enableNetwork passes whatever
     * is stored here.
     */
    private int lastNetworkId = -1;
    /**
     * Holds the result of the last enableNetwork call. connectToAccessPoint reads it right after
     * that call, and isNetworkEnableFailed exposes it.
     */
    private boolean networkEnableFailed;

    public WifiService(Context context, Handler handler) {
        // The broadcasts are delivered on the given handler. release is the call that unregisters
        // this receiver.
        context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), null, handler);

        Context appContext = context.getApplicationContext();
        this.wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Takes a snapshot of the radio state at construction, which release restores. With no
        // Wi-Fi service the state counts as off.
        this.wifiWasEnabled = wifiManager != null && wifiManager.isWifiEnabled();
        this.wifiEnabled = wifiWasEnabled;

        canChangeWifiState = context.checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
        canAccessNetworkState = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;

        this.deviceAddress = DevOptions.INSTANCE.getDeviceAddress(context);
        this.handler = handler;
        // A placeholder probe with zero timings and no target, so the probe field is never null.
        // The first startFullScan or checkVisibility replaces it unless it reports stable.
        this.probe = new WifiProbe(this, wifiManager, this.handler, 0, 0, 0, null);
    }

    public boolean isAvailable() {
        return wifiManager != null;
    }

    public final boolean canUseWifi() {
        // True when the radio is already on, or when it is off but this app may switch it on.
        return wifiManager != null && (wifiManager.isWifiEnabled() || canChangeWifiState);
    }

    public final boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public final boolean canChangeWifi() {
        return canChangeWifiState;
    }

    public final boolean enableWifi() {
        if (wifiManager == null || !canChangeWifiState) {
            return false;
        }
        // Short-circuits: when the radio is already on, setWifiEnabled is not called and the
        // result is true.
        wifiEnabled = wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
        L.privateLog.debug("WiFi is enabled: " + wifiManager.isWifiEnabled());
        return wifiEnabled;
    }

    public final boolean disableWifi() {
        try {
            if (wifiManager != null && canChangeWifiState) {
                // wifiEnabled becomes false when the platform accepted the request. The method
                // returns that acceptance, not the radio state logged afterwards.
                wifiEnabled = !wifiManager.setWifiEnabled(false);
                L.privateLog.debug("WiFi is enabled: " + wifiManager.isWifiEnabled());
                return !wifiEnabled;
            }
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            L.privateLog.log(6, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Reconnects Wi-Fi to an access points, that it is already
     * connected/disconnected from.
     *
     * @return true on success
     */
    public final boolean reconnect() {
        L.privateLog.trace("WifiService::reconnect");
        return wifiManager != null && wifiManager.reconnect();
    }

    /**
     * Reassociates Wi-Fi with the current access point.
     *
     * @return true on success
     */
    public final boolean reassociateWifi() {
        L.privateLog.trace("WifiService::reassociate");
        return wifiManager != null && wifiManager.reassociate();
    }

    /**
     * Returns the current state of the Wi-Fi supplicant for the given address.
     * If there is no connection info, or the connected network has another address,
     * DISCONNECTED is returned.
     *
     * @return WiFi supplicant state
     */
    public final SupplicantState getConnectionState(String address) {
        // Requires isAvailable(), because wifiManager is used here without a null check. For
        // example, asking about one BSSID while connected to a different access point yields
        // DISCONNECTED, even though the radio is connected elsewhere.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null) {
            return SupplicantState.DISCONNECTED;
        }

        if (address.equalsIgnoreCase(getNetworkAddress(wifiInfo))) {
            // If target address is connected — return it's state.
            return wifiInfo.getSupplicantState();
        }

        return SupplicantState.DISCONNECTED;
    }

    public String findIpAddress(String address) {
        // Requires isAvailable(). Returns null when the given address is not the current
        // connection.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null) {
            return null;
        }

        if (address.equalsIgnoreCase(getNetworkAddress(wifiInfo))) {
            // The int is written in little-endian order, so its lowest byte becomes the first
            // octet. For example, 0x0101A8C0 becomes the bytes C0 A8 01 01, which is 192.168.1.1.
            byte[] ipBytes = ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(wifiInfo.getIpAddress())
                    .array();
            try {
                return InetAddress.getByAddress(ipBytes).getHostAddress();
            } catch (UnknownHostException ex) {
                // getByAddress throws only for an illegal array length, and the array built above
                // is 4 bytes long.
                AdminHooks.getInstance().reportException(ex);
            }
        }
        return null;
    }

    public final WifiManager.WifiLock getWifiLock() {
        // Each call creates a new lock, which the caller acquires and releases. The
        // high-performance mode keeps the radio out of power saving while the lock is held.
        return wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Deeper");
    }

    public final WifiManager.MulticastLock getMulticastLock() {
        return wifiManager.createMulticastLock("Deeper");
    }

    /**
     * Creates a socket bound to the connected Wi-Fi network on Android Lollipop or newer.
     *
     * @return socket
     */
    public final Socket createSocket() throws InterruptedException {
        // Sockets bound to a network need the Network API from Lollipop. Older devices and a
        // missing connectivity service get an unbound Socket.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (connectivityManager == null) {
                return new Socket();
            } else {
                if (!canAccessNetworkState) {
                    L.privateLog.log("Wifi: User don't have ACCESS_NETWORK_STATE permission");
                }

                // Polls up to 100 times, 300 ms apart, for a connected Wi-Fi network. That is
                // about 30 s when networks are listed. It can reach about 230 s if the list stays
                // empty, because each empty pass also waits 2000 ms.
                int maxAttempts = 100;
                for (int i = 0; i < maxAttempts; i++) {
                    Network[] allNetworks = connectivityManager.getAllNetworks();
                    // An empty list leads to a reassociation and a 2 s pause. The loop below then
                    // sees no networks, and the pass ends with the usual 300 ms sleep.
                    if (allNetworks.length == 0) {
                        L.privateLog.log("WifiService::connected but allNetworks returns 0");
                        reassociateWifi();
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }

                    for (Network network : allNetworks) {
                        // A null entry ends the search with an unbound socket instead of trying
                        // the remaining networks.
                        if (network == null) {
                            return new Socket();
                        }

                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                        // Only a connected network of Wi-Fi type is used, and the first one found
                        // wins. Its socket factory binds the socket to that network rather than to
                        // the default route.
                        if (networkInfo != null && networkInfo.isConnected() && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                            try {
                                return network.getSocketFactory().createSocket();
                            } catch (IOException e) {
                                // A failure to create the socket is reported, and the search
                                // continues with the next network or the next poll.
                                AdminHooks.getInstance().reportException(e);
                            }
                        }
                    }

                    Thread.sleep(300);
                }
            }
        }
        // Fallback when polling runs out or the Network API is unavailable.
        return new Socket();
    }

    /**
     * Returns INACTIVE when no configuration could be found or created, and DISCONNECTED when
     * enabling fails or there is no connection info. Otherwise it returns UNINITIALIZED, meaning
     * the switch was requested but the final state is not known yet.
     */
    public final SupplicantState connectToAccessPoint(String address, int ssidPrefix) {
        L.privateLog.trace("WifiService::switchToNetwork > address: " + address);
        // A saved network is preferred. It can only be found if a scan has already put this
        // address into ssidByBssid.
        WifiConfiguration config = findExistingNetwork(address);

        if (config == null) {
            // ssidPrefix is handed to the probe unchanged. A null result leaves config null and
            // ends in INACTIVE.
            config = probe.createConfiguration(address, ssidPrefix);

            if (config != null) {
                // The id returned by addNetwork is stored in the configuration so that the enable
                // step below targets it.
                config.networkId = wifiManager.addNetwork(config);

                L.privateLog.log("Configured new WiFi network #" + config.networkId + "; SSID: " + config.SSID);
            }
        }

        if (config == null) {
            return SupplicantState.INACTIVE;
        }

        L.privateLog.info("Switching WiFi network to #" + config
                .networkId + " " + config.SSID);

        // Recorded so that enableNetwork can be repeated later without the configuration.
        lastNetworkId = config.networkId;
        enableNetwork();
        if (networkEnableFailed) {
            return SupplicantState.DISCONNECTED;
        }

        final WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return SupplicantState.DISCONNECTED;
        }

        return SupplicantState.UNINITIALIZED;
    }

    /**
     * Enables again the network last switched to.
     */
    public final void enableNetwork() {
        // Passing true asks the platform to connect to this network and disable the other
        // configured networks. Before any connectToAccessPoint call, this uses id -1.
        networkEnableFailed = !wifiManager.enableNetwork(lastNetworkId, true);
    }

    public final boolean isNetworkEnableFailed() {
        return networkEnableFailed;
    }

    /**
     * Returns at most one connector: the current connection, provided its BSSID is a well-formed
     * non-zero MAC and its SSID matches the device-name pattern.
     */
    public List<DeeperConnector> getConnectedConnectors() {
        if (wifiManager == null) {
            return Collections.emptyList();
        }

        final WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return Collections.emptyList();
        }

        String netAddress = info.getBSSID();
        // checkBluetoothAddress serves here as a validator of the colon-separated MAC format,
        // which needs upper case. The regex then rejects placeholder addresses made only of zeros
        // and colons, such as 00:00:00:00:00:00.
        if (netAddress == null
                || !BluetoothAdapter.checkBluetoothAddress(netAddress
                .toUpperCase(Locale.US)) || netAddress.matches("(:|0)+")) {
            return Collections.emptyList();
        }

        return isDeeperNetwork(info) ? Collections.singletonList(connectorFromInfo(info)) : Collections.emptyList();
    }

    public final DeeperProbe startFullScan() {
        L.privateLog.trace("WifiService::startFullScan");

        if (wifiManager == null || !canChangeWifiState) {
            return DeeperProbe.EMPTY;
        }

        // A stable probe is returned as is instead of starting another scan. Otherwise a new probe
        // with the 40 s timeout replaces it, and the old one no longer receives batches from
        // onReceive.
        if (probe.isStable()) {
            return probe;
        }

        probe = new WifiProbe(this, wifiManager, handler, scanTimeoutMs, 2000, 3,
                null);

        return probe;
    }

    public final DeeperProbe checkVisibility(final DeeperConnector connector) {
        L.privateLog.trace("WifiService::checkVisibility");

        if (wifiManager == null || !canChangeWifiState) {
            return DeeperProbe.EMPTY;
        }

        if (probe.isStable()) {
            return probe;
        }

        // Works like startFullScan, except the probe is given the connector's address as its
        // target.
        probe = new WifiProbe(this, wifiManager, handler, scanTimeoutMs, 2000, 3,
                connector.getAddress());

        return probe;
    }

    public final DeeperProbe waitFor(final DeeperConnector connector, long timeoutMs) {
        L.privateLog.trace("WifiService::waitFor");

        if (wifiManager == null || !canChangeWifiState) {
            return DeeperProbe.EMPTY;
        }

        // Creates a fresh probe on every call and does not store it in the probe field, so
        // onReceive does not pass scan batches to it.
        return new WifiProbe(this, wifiManager, handler, timeoutMs, 5000, 3, connector.getAddress());
    }

    /**
     * Returns stored wi-fi settings to initial state. Currently restores wi-fi state,
     * if wi-fi state was changed by the framework. This call does not stop an active scan.
     *
     * @param context Application context
     */
    public final void release(Context context) {
        try {
            // The platform throws IllegalArgumentException when the receiver is not registered,
            // for example on a second release, and it is ignored.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (wifiManager == null) return;

        // Example: the radio was off at construction, enableWifi turned it on, and it is still on.
        // Then wifiEnabled (true) equals the current state and differs from wifiWasEnabled
        // (false), so the radio is switched off again. If the user turned it off in the meantime,
        // nothing is changed.
        if (wifiEnabled == wifiManager.isWifiEnabled()) {
            // User have access to change Wi-Fi state and it was changed after call of enableWifi()
            if (wifiEnabled != wifiWasEnabled) {
                // Restore the initial Wi-Fi state.
                try {
                    wifiManager.setWifiEnabled(wifiWasEnabled);
                } catch (NullPointerException e) {
                    // Wi-Fi state could not be changed; ignored.
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final List<ScanResult> results;

        try {
            // If the platform refuses access with SecurityException, the batch is dropped, and
            // both the probe and the cache stay untouched.
            results = wifiManager.getScanResults();
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        }

        if (results == null) {
            return;
        }

        // The probe sees the batch before the cache is updated.
        probe.onScanResults(results);
        for (int i = 0, n = results.size(); i < n; ++i) {
            final ScanResult result = results.get(i);
            if (result.BSSID != null) {
                // Keys are upper-cased so that lookups match regardless of letter case. A later
                // scan overwrites the SSID for the same BSSID, and entries are not removed.
                ssidByBssid.put(result.BSSID.toUpperCase(Locale.US), result.SSID);
            }
        }
    }

    /**
     * Searches for existing Wi-Fi networks for specified address. Returns the configuration of a
     * matched network, if found.
     *
     * @param address Wi-Fi network address.
     * @return configuration of a matched network
     */
    private WifiConfiguration findExistingNetwork(String address) {
        L.privateLog.trace("WifiService::findExistingNetwork > address: " + address);
        // The SSID is taken from ssidByBssid, so without an earlier scan of this address no saved
        // network can match.
        final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

        if (configuredNetworks == null || configuredNetworks.isEmpty()) {
            return null;
        }

        List<WifiConfiguration> matchedNetworks = new ArrayList<>();

        for (int i = 0, n = configuredNetworks.size(); i < n; ++i) {
            final WifiConfiguration cfg = configuredNetworks.get(i);
            // The lookup does not depend on cfg, so every iteration gets the same SSID.
            final String ssid = ssidByBssid.get(address.toUpperCase(Locale.US));

            if (matchesSsid(cfg, ssid)) {
                matchedNetworks.add(cfg);
            }
        }

        if (matchedNetworks.isEmpty()) {
            return null;
        }

        // Among several saved networks with the same SSID, the one with the highest network id is
        // chosen.
        return getHighestPriorityNetwork(matchedNetworks);
    }

    private WifiConfiguration getHighestPriorityNetwork(List<WifiConfiguration> matchedNetworks) {
        sortNetworks(matchedNetworks);
        // Sorts the list in place in ascending order and takes the last element. For example, ids
        // 3, 7, 5 become 3, 5, 7, which gives 7.
        return matchedNetworks.get(matchedNetworks.size() - 1);
    }

    private void sortNetworks(List<WifiConfiguration> matchedNetworks) {
        Collections.sort(matchedNetworks, (a, b) -> compareNetworkIds(a, b));
    }

    private static int compareNetworkIds(WifiConfiguration a, WifiConfiguration b) {
        // Orders by networkId in ascending order using comparisons rather than subtraction, so
        // extreme ids cannot overflow.
        return a.networkId == b.networkId ? 0 : (a.networkId < b.networkId ? -1 : 1);
    }

    private static boolean matchesSsid(WifiConfiguration config, String ssid) {
        if (config.SSID != null && ssid != null) {
            // Saved configurations hold the SSID in double quotes while scan results hold it bare,
            // so the quotes are stripped before comparing. A saved "Net" therefore matches the
            // scanned Net.
            if (config.SSID.replaceAll("\"", "").equals(ssid)) {
                return true;
            }
            return false;
        }
        return false;
    }

    protected static DeeperConnector connectorFromScanResult(final ScanResult scanResult) {
        return DeeperConnector.obtainByAddressAndName(scanResult.BSSID, scanResult.SSID);
    }

    protected static DeeperConnector connectorFromInfo(final WifiInfo wifiInfo) {
        // The address falls back to the MAC address when there is no BSSID, and the name has its
        // quotes removed.
        return DeeperConnector.obtainByAddressAndName(getNetworkAddress(wifiInfo), getNetworkName(wifiInfo));
    }

    public static boolean isDeeperNetwork(final WifiInfo wifiInfo) {
        if (wifiInfo == null || wifiInfo.getSSID() == null) {
            return false;
        }
        String name = wifiInfo.getSSID().replaceAll("\"", "");
        String addr = getNetworkAddress(wifiInfo);

        // The whole name must match. It is either the fixed prefix, a space, an optional model
        // word with an optional '+', a space and four upper-case letters, digits or underscores,
        // or exactly one of the two fixed names. When the model word is omitted, two spaces are
        // required.
        return name != null && addr != null && Pattern.matches("Deeper ((PRO\\+?)|(CHIRP\\+?)|(Start))? [A-Z_0-9]{4}|WiredSSID|AndroidWifi", name);
    }

    public boolean isConnectedToDeeper() {
        if (wifiManager == null) return false;

        return isDeeperNetwork(wifiManager.getConnectionInfo());
    }

    protected static boolean isDeeperScanResult(final ScanResult scanResult) {
        if (scanResult == null) {
            return false;
        }
        String name = scanResult.SSID;
        String addr = scanResult.BSSID;

        // Applies the same name pattern as the connection-info check to the bare SSID of a scan
        // result, which needs no quote stripping.
        return name != null && addr != null && Pattern.matches("Deeper ((PRO\\+?)|(CHIRP\\+?)|(Start))? [A-Z_0-9]{4}|WiredSSID|AndroidWifi", name);
    }

    /**
     * Extracts network address out of {@link WifiInfo}: the BSSID, or the MAC address
     * if there is no BSSID.
     *
     * @param wifiInfo connection info object
     * @return network address
     */
    @SuppressLint("HardwareIds")
    public static String getNetworkAddress(WifiInfo wifiInfo) {
        if (wifiInfo == null) {
            return null;
        }
        if (wifiInfo.getBSSID() != null) {
            return wifiInfo.getBSSID();
        } else {
            return wifiInfo.getMacAddress();
        }
    }

    protected static String getNetworkName(WifiInfo wifiInfo) {
        if (wifiInfo == null) {
            return null;
        }
        String ssid = wifiInfo.getSSID();
        if (ssid != null) {
            return ssid.replaceAll("\"", "");
        } else {
            // A missing SSID becomes an empty string rather than null, so connectors built from it
            // get a non-null name.
            return "";
        }
    }

    /**
     * Shows if Wifi was enabled, before we started using it
     *
     * @return true if wifi was enabled
     */
    public boolean wasWifiEnabled() {
        return wifiWasEnabled;
    }

}
