package eu.eldenia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lanreren.deeper.R;
import com.lanreren.deeper.communication.DeeperConnector;
import com.lanreren.deeper.communication.DeviceHost;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.data.couchbase.migration.MigrateToCouchbaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** A first start whose migration fails, then the home screen linked to the device (a JVM of its own: the link's threads outlive the test). */
@RunWith(RobolectricTestRunner.class)
public class MainDeeperActivityMigrationTest {

    @Test
    public void aBackupRefusedOnTheFirstStartLeavesTheHomeConnectingAndShowsTheMigrationError() throws Exception {
        DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
        // 4 MB free on the phone: Android runs the migration that the first start asks for, and its backup is refused
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024, 1024, 1024);
        Intent migration = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(MigrateToCouchbaseService.class, migration).create().handleIntent();
        assertFalse(MigrateToCouchbaseService.Companion.isMigrating());

        // the phone is on the device's Wi-Fi; the home screen connects to it as on any start
        DeviceHost device = new DeviceHost("02:00:00:00:08:01", "--depths", "5");
        device.bind();
        MainDeeperActivityTest.noPermissionRequestPending();
        ActivityController<MainDeeperActivity> screen = Robolectric.buildActivity(MainDeeperActivity.class).setup();
        device.deliverStart(); // the home screen starts the communication service, which tells it that it is ready
        assertTrue("connected", DeviceHost.await(() -> app.getConnector() != null && app.getConnector().getState() == 2, 20000));
        AlertDialog error = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
        assertEquals("Moving your data to the new storage failed",
                ((TextView) error.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Free some storage on the phone, then restart the app to try again.",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        DeeperConnector connector = app.getConnector();
        screen.pause().stop().destroy();
        device.close(connector);
    }
}
