package eu.eldenia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.lanreren.deeper.R;

import eu.eldenia.BackendHost;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocFactory;
import eu.eldenia.data.couchbase.document.DocNote;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GoogleImportExportActivityTest.PlayServicesHost.class, GoogleImportExportActivityTest.AccountHost.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.auth"})
public class GoogleImportExportActivityTest {

    /** The host has Google Play services installed and up to date. */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class PlayServicesHost {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** Play services hand out the account's OAuth token. */
    @Implements(GoogleAuthUtil.class)
    public static class AccountHost {
        @Implementation
        public static String getToken(Context context, String account, String scope) {
            return "oauth-token-of-" + account;
        }
    }

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Taps the settings' row, starts the screen it opens, picks the account, returns the message it ends with. */
    private static String run(SettingsActivity settings, int row) throws InterruptedException {
        settings.findViewById(row).performClick();
        GoogleImportExportActivity a = Robolectric.buildActivity(GoogleImportExportActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "angler@gmail.com"));
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null) {
                return shadowOf(dialog).getMessage().toString();
            }
        }
        throw new AssertionError("no message");
    }

    @Test
    public void exportAndImportFromSettingsBringWipedNotesBackFromDrive() throws Exception {
        BackendHost host = new BackendHost(dir.getRoot());
        DeeperCouchbase couchbase = host.app.getCouchbase();
        DocNote pike = DocFactory.INSTANCE.createNote("pike by the reeds", 1_700_000_000_000L, null, null);
        DocNote perch = DocFactory.INSTANCE.createNote("perch under the bridge", 1_700_000_100_000L, null, null);
        couchbase.saveDoc(pike, false);
        couchbase.saveDoc(perch, false);

        ActivityController<MainDeeperActivity> home = Robolectric.buildActivity(MainDeeperActivity.class).setup();
        home.get().findViewById(R.id.menu_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home.get()).getNextStartedActivityForResult().intent).setup().get();

        assertEquals(host.app.getString(R.string.backup_saved), run(settings, R.id.settings_drive_export));
        couchbase.deleteNote(pike.getId());
        couchbase.deleteNote(perch.getId());
        assertTrue(!texts(couchbase).contains("pike by the reeds"));
        ShadowAlertDialog.reset();
        assertEquals(host.app.getString(R.string.backup_restored), run(settings, R.id.settings_drive_import));
        assertTrue(texts(couchbase).containsAll(List.of("pike by the reeds", "perch under the bridge")));
        home.pause().stop().destroy();
    }

    private static List<String> texts(DeeperCouchbase couchbase) {
        List<String> texts = new ArrayList<>();
        for (DocNote note : couchbase.getAllNotes()) texts.add(note.getText());
        return texts;
    }
}
