package com.lanreren.deeper.communication;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import eu.eldenia.data.preferencies.DevOptions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.net.SocketFactory;

import standin.SonarDevice;

/**
 * What the phone and Android do around the app in the device tests: the stand-in device runs on
 * this machine, the device address setting points at it, the phone has joined the device's Wi-Fi
 * network (SSID of the emulator hook, model 2), the system answers the app's network requests and
 * runs its communication service, and the clock runs in real time.
 */
public final class DeviceHost {

    public static final String SSID = "AndroidWifi";

    public final Application app = RuntimeEnvironment.getApplication();
    final SonarDevice device;
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private DeeperCommunicationService service;
    private volatile boolean running = true;

    public DeviceHost(String bssid, String... deviceArgs) throws Exception {
        HostClock.start();
        android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", "0123456789abcdef"); // a phone has one
        DevOptions.INSTANCE.setDeviceAddress(app, "127.0.0.1");
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        AdminHooks.setInstance(new AdminHooks() {
            @Override public int getStringRes(int deviceType) { return 0; }
            @Override public void sendEvent(String message) { events.add(message); }
            @Override public void logException(Throwable error) { events.add(error.toString()); }
        });
        device = new SonarDevice(deviceArgs).start();

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult seen = new ScanResult();
        seen.SSID = SSID;
        seen.BSSID = bssid;
        shadowOf(wifi).setScanResults(Collections.singletonList(seen));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(77);
        shadowOf(network).setSocketFactory(SocketFactory.getDefault());
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Thread answers = new Thread(() -> {
            Set<ConnectivityManager.NetworkCallback> answered = new HashSet<>();
            while (running) {
                for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
                    if (answered.add(callback)) {
                        callback.onAvailable(network);
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "host-network");
        answers.setDaemon(true);
        answers.start();
    }

    /** Starts the app's communication service as Android does and hands out its binder. */
    public DeeperBinder bind() {
        service = Robolectric.buildService(DeeperCommunicationService.class).create().startCommand(0, 1).get();
        DeeperBinder binder = (DeeperBinder) service.onBind(new Intent(app, DeeperCommunicationService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DeeperCommunicationService.class), binder);
        return binder;
    }

    /** Android hands a start of the communication service that the app asks for to the running service. */
    public void deliverStart() {
        service.onStartCommand(null, 0, 2);
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Stops the service and waits for the connector's link to end before the device goes. */
    public void close(DeeperConnector connector) throws InterruptedException {
        running = false;
        if (service != null) {
            service.onDestroy();
        }
        await(() -> connector == null || connector.getState() == 0 || connector.getState() == 6, 5000);
        device.stop();
        HostClock.stop();
    }
}
