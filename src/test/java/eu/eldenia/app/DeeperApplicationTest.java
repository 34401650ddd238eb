package eu.eldenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import eu.eldenia.data.couchbase.migration.MigrateToCouchbaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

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
}
