package eu.eldenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import eu.eldenia.data.couchbase.migration.MigrateToCouchbaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeeperApplicationTest {

    private static boolean hitSent(String... params) {
        return ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> {
            for (String p : params) if (!l.msg.contains(p)) return false;
            return true;
        });
    }

    @Test
    public void freshStartMigratesTheDataThenStartsTheTrackers() throws Exception {
        DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
        // a fresh install: the old data go to Couchbase first
        Intent migration = shadowOf(app).getNextStartedService();
        assertEquals(MigrateToCouchbaseService.class.getName(), migration.getComponent().getClassName());
        // the periodic uploads are scheduled, on a service the manifest declares
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertNotNull(app.getPackageManager().resolveService(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent(), 0));
        // the analytics receiver takes the device's reports (hits wait for the trackers)
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.lanreren.deeper.communication.REPORT_FIRMWARE")
                .putExtra("firmware", "2.1").putExtra("deeper_model", 4));

        // Android runs the migration; its end starts the app's initialisation, which starts the trackers
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Robolectric.buildService(MigrateToCouchbaseService.class, migration).create().startCommand(0, 1);
        for (int i = 0; i < 500 && !hitSent("&ea=DEEPER_CHIRP_PLUS"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(hitSent("&ec=Hardware", "&ea=DEEPER_CHIRP_PLUS", "&el=2.1"));
    }

    @Test
    public void leavingTheDevicesWifiDropsTheMobileDataRequest() {
        DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // the phone joins a Deeper's Wi-Fi: the app asks for mobile data beside it
        wifi.setWifiEnabled(true);
        WifiInfo deeper = ShadowWifiInfo.newInstance();
        shadowOf(deeper).setSSID("Deeper CHIRP+ 0A1B");
        shadowOf(deeper).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(deeper);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_INFO, deeper)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, connectivity.getNetworkCallbacks().size());

        // the Wi-Fi goes away; Android's broadcast then carries the network info alone
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
    }
}
