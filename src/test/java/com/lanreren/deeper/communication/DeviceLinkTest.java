package com.lanreren.deeper.communication;

import static com.lanreren.deeper.communication.DeviceHost.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lanreren.deeper.presentation.SonarDataListener;

import eu.eldenia.BackendHost;
import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.ui.activity.AccountsActivity;
import eu.eldenia.registration.network.Registration;
import eu.eldenia.sdk.firmware.FirmwareDownloadService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {

    @Rule public TemporaryFolder backendData = new TemporaryFolder();
    private DeviceHost host;
    private BackendHost backend;
    private DeeperConnector connector;
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    private final List<Float> depths = Collections.synchronizedList(new ArrayList<>());

    private DeeperConnector connect(String bssid, String... deviceArgs) throws Exception {
        host = new DeviceHost(bssid, deviceArgs);
        connector = DeeperConnector.create(2, bssid, DeviceHost.SSID);
        connector.addStateListener(c -> states.add(c.getState()));
        SonarDataListener listener = (source, image, compressed, characteristic, depth, gain, fishDepths, fishSizes,
                colors, frequency, weedHeight, algorithm, multichannel) -> depths.add(depth);
        host.bind().connect(connector, listener, 2, 0, false);
        return connector;
    }

    @After
    public void tearDown() throws InterruptedException {
        if (host != null) {
            host.close(connector);
        }
        if (backend != null) {
            backend.server.stop();
        }
    }

    @Test
    public void connectReachesConnectedWithWhatTheDeviceReports() throws Exception {
        DeeperConnector connector = connect("02:00:00:00:00:01",
                "--depths", "5", "--battery", "63", "--temperature", "9.5", "--firmware", "1.24");
        assertTrue(await(() -> connector.getState() == 2, 15000));
        DeeperDescriptor descriptor = connector.getDescriptor();
        assertEquals(2, descriptor.getModel());
        assertEquals(63, descriptor.getBatteryLevel());
        assertEquals(9.5f, descriptor.getTemperature(), 0.01f);
        assertEquals("1.24", descriptor.getFirmwareVersion());
        assertEquals(Integer.valueOf(1), states.get(0));
    }

    @Test
    public void sonarFramesCarryTheDepthsOfTheDeviceProfile() throws Exception {
        connect("02:00:00:00:00:02", "--depths", "4.0,6.5,9.25");
        assertTrue(await(() -> depths.size() >= 6, 15000));
        Set<Float> matched = new HashSet<>();
        for (float depth : new ArrayList<>(depths)) {
            for (float expected : new float[]{4.0f, 6.5f, 9.25f}) {
                if (Math.abs(depth - expected) < 0.03f) { // a bin of this model is 0.027 m
                    matched.add(expected);
                }
            }
        }
        assertEquals(3, matched.size());
    }

    @Test
    public void settingsReachTheDevice() throws Exception {
        DeeperConnector connector = connect("02:00:00:00:00:03", "--depths", "5");
        assertTrue(await(() -> connector.getState() == 2 && host.device.scanning == 1, 15000));
        DeeperController controller = connector.getController();
        controller.setFrequency(DeeperController.Frequency.kHz90);
        controller.setImaging(DeeperController.Imaging.Basic);
        controller.setLed(DeeperController.LED.Flashing);
        controller.setScanning(false);
        assertTrue(await(() -> host.device.scanning == 0, 5000));
        assertEquals(1, host.device.frequency);
        controller.setFrequency(DeeperController.Frequency.kHz120);
        assertTrue(await(() -> host.device.frequency == 3, 5000));
        assertEquals(1, host.device.imaging);
        assertEquals(1, host.device.led);
        Thread.sleep(3000); // the link's own checks for a silent device come and go
        assertEquals("asleep it stays", 0, host.device.scanning);
        controller.setScanning(true);
        assertTrue(await(() -> host.device.scanning == 1, 5000));
    }

    @Test
    public void lostLinkReconnects() throws Exception {
        DeeperConnector connector = connect("02:00:00:00:00:04", "--depths", "5");
        assertTrue(await(() -> connector.getState() == 2, 15000));
        host.device.dropLink();
        assertTrue(await(() -> states.contains(3), 5000));
        assertTrue(await(() -> connector.getState() == 2, 15000));
        assertEquals(2, host.device.connections);
    }

    @Test
    public void refusingDeviceTakesTheRefusedPath() throws Exception {
        DeeperConnector connector = connect("02:00:00:00:00:05", "--depths", "5", "--refuse");
        assertTrue(await(() -> states.contains(7), 15000));
        assertTrue(await(() -> connector.getState() != 7, 5000));
        assertEquals(1, host.device.connections);
    }

    private final List<String> actions = Collections.synchronizedList(new ArrayList<>());
    private final List<Float> progress = Collections.synchronizedList(new ArrayList<>());

    /** The backend holds newer firmware for model 2 and the signed-in phone downloads it, as the app starts that when a login on the Account screen stores the token, or at start; broadcasts are recorded. */
    private byte[] offerFirmware(boolean atLogin) throws Exception {
        byte[] image = new byte[1000];
        new Random(3).nextBytes(image);
        File dir = new File(backendData.getRoot(), "firmware/DEEPER_PRO_PLUS");
        dir.mkdirs();
        Files.write(new File(dir, "versions.properties").toPath(), "applicationVersion=1.27\n".getBytes());
        Files.write(new File(dir, "application.bin").toPath(), image);
        backend = new BackendHost(backendData.getRoot());
        DeeperApplication app = backend.app;
        if (atLogin) {
            app.getUserBackend().registerNative(new Registration("fw@example.com", "A", "B", "secret1", "en", "deeper.android")).execute();
            BackendHost.logIn(Robolectric.buildActivity(AccountsActivity.class).setup(), "fw@example.com", "secret1");
        } else { // a start of the app with a signed-in user, as AppInitializer does it
            backend.signIn("fw@example.com");
            app.downloadFirmware();
        }
        Intent download;
        do { // Android runs the service the app started
            download = shadowOf(app).getNextStartedService();
        } while (!download.getComponent().getClassName().equals(FirmwareDownloadService.class.getName()));
        Robolectric.buildIntentService(FirmwareDownloadService.class, download).create().handleIntent();
        IntentFilter filter = new IntentFilter("com.lanreren.deeper.communication.FIRMWARE_UPDATE");
        filter.addAction("com.lanreren.deeper.communication.REPORT_UPDATE");
        filter.addAction("com.lanreren.deeper.communication.CHARGER_NEEDED");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
                progress.add(intent.getFloatExtra("progress", -1));
            }
        }, filter);
        return image;
    }

    @Test
    public void downloadedFirmwareUpdatesTheDeviceWithProgress() throws Exception {
        byte[] image = offerFirmware(true);
        connect("02:00:00:00:00:06", "--depths", "5", "--charging", "--firmware", "1.26");
        assertTrue(await(() -> actions.contains("com.lanreren.deeper.communication.REPORT_UPDATE"), 15000));
        assertArrayEquals(image, host.device.installed);
        assertEquals("1.27", host.device.firmware);
        // 240-byte chunks: 5 progress steps, the last one complete
        assertEquals(Arrays.asList(0.24f, 0.48f, 0.72f, 0.96f, 1f, -1f), progress);
    }

    @Test
    public void firmwareUpdateOffTheChargerAsksForTheCharger() throws Exception {
        offerFirmware(false);
        connect("02:00:00:00:00:0A", "--depths", "5", "--firmware", "1.26");
        assertTrue(await(() -> actions.contains("com.lanreren.deeper.communication.CHARGER_NEEDED"), 15000));
        assertTrue(await(() -> depths.size() >= 3, 5000));
        assertEquals(1, actions.size());
        assertNull(host.device.installed);
    }

    @Test
    public void searchFindsTheDeviceNetwork() throws Exception {
        host = new DeviceHost("02:00:00:00:00:07", "--depths", "5");
        host.bind();
        List<DeeperConnector> found = Collections.synchronizedList(new ArrayList<>());
        DeeperBinder.ScanResultsListener listener = new DeeperBinder.ScanResultsListener() {
            @Override public void onScanResults(List<DeeperConnector> connectors, boolean isFinal) { found.addAll(connectors); }
            @Override public void onScanComplete() { }
            @Override public void onScanCancelled() { }
        };
        DeeperSearchService search = DeeperSearchServiceImpl.getInstance(host.app);
        search.startScan(listener);
        assertTrue(await(() -> !found.isEmpty(), 10000));
        assertEquals("02:00:00:00:00:07", found.get(0).getAddress());
        assertEquals(DeviceHost.SSID, found.get(0).getDisplayName());
        search.release();
    }

    @Test
    public void lostLinkOfADeviceOutOfWaterWaitsForIt() throws Exception {
        DeeperConnector connector = connect("02:00:00:00:00:08", "--depths", "5", "--out-of-water");
        assertTrue(await(() -> connector.getState() == 2, 15000));
        host.device.dropLink();
        assertTrue(await(() -> states.contains(4), 5000));
        assertFalse(states.contains(3));
    }

    @Test
    public void deviceServingAnotherPhoneEndsTheSession() throws Exception {
        host = new DeviceHost("02:00:00:00:00:09", "--depths", "5");
        Socket otherPhone = new Socket("127.0.0.1", 50007);
        assertTrue(await(() -> host.device.connections == 1, 5000));
        List<String> actions = new ArrayList<>();
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter("com.lanreren.deeper.communication.REPORT_DEEPER_ALREADY_CONNECTED"));
        connector = DeeperConnector.create(2, "02:00:00:00:00:09", DeviceHost.SSID);
        host.bind().connect(connector, null, 2, 0, false);
        assertTrue(await(() -> !actions.isEmpty(), 15000));
        assertTrue(await(() -> connector.getState() == 0 || connector.getState() == 6, 5000));
        otherPhone.close();
    }
}
