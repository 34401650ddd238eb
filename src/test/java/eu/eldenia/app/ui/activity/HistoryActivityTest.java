package eu.eldenia.app.ui.activity;

import static com.lanreren.deeper.communication.DeviceHost.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.angads25.filepicker.model.FileListItem;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.lanreren.deeper.R;
import com.lanreren.deeper.communication.DeeperConnector;
import com.lanreren.deeper.communication.DeeperDescriptor;
import com.lanreren.deeper.communication.DeviceHost;

import eu.eldenia.BackendHost;
import eu.eldenia.StartApp;
import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.service.task.GenerateSessionThumbnailTask;
import eu.eldenia.common.CommonConfig;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocFileStatus;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.network.synchronization.FileSyncIntentService;
import eu.eldenia.data.preferencies.DevOptions;
import eu.eldenia.data.sql.session.SessionRecorder;
import eu.eldenia.registration.ui.activity.LoginActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

/** History (HistoryActivity, opened by the home screen's history item) with sessions recorded from the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
    private DeeperCouchbase couchbase;
    private HistoryActivity history;

    @Before
    public void setUp() throws Exception {
        StartApp.startProviders(app); // Picasso's provider shows the thumbnails
        couchbase = app.getCouchbase();
        couchbase.close(); // an empty store of this application
        couchbase.init(app);
        android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", "0123456789abcdef");
        record();
        history = Robolectric.buildActivity(HistoryActivity.class, HistoryActivity.newIntent(app)).setup().get();
        assertTrue(await(() -> rows() == 2, 10000));
    }

    @After
    public void tearDown() {
        CommonConfig.INSTANCE.setDebug(false);
    }

    @Test
    public void listsTheRecordedSessionsWithTheirThumbnails() throws Exception {
        List<DocSession> sessions = couchbase.getAllSessions();
        assertTrue(await(() -> thumbnailsShown(sessions), 10000));
    }

    @Test
    public void aSessionsReviewStillLoadsWhenTheUserLeavesItWhileLoadingAndComesBack() throws Exception {
        row(1).performClick();
        assertTrue(await(() -> shadowOf(history).peekNextStartedActivity() != null, 10000));
        PausedExecutorService reader = new PausedExecutorService(); // holds the review's data reader until told to run
        ShadowPausedAsyncTask.overrideExecutor(reader);
        ActivityController<SessionReviewActivity> review;
        try {
            review = Robolectric.buildActivity(SessionReviewActivity.class, shadowOf(history).getNextStartedActivity()).setup();
            review.pause().stop(); // left while loading
            review.restart().start().resume(); // and back
            reader.runAll();
        } finally {
            ShadowPausedAsyncTask.reset();
            reader.shutdown();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(review.get().findViewById(R.id.trip_review_play_stop_view).hasOnClickListeners()); // loaded: play is wired
    }

    @Test
    public void deletesASessionEverywhere() throws Exception {
        DocSession newest = couchbase.getAllSessions().get(1);
        select(0);
        action(R.id.menu_item_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog(); // not uploaded yet: everywhere or cancel
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertTrue(await(() -> rows() == 1, 10000));
        assertEquals(1, couchbase.getAllSessions().size());
        assertFalse(newest.getFile(app).exists());
    }

    @Test
    public void uploadsTheSessionsAndDownloadsOneDeletedFromTheApp() throws Exception {
        BackendHost backend = new BackendHost(tmp.getRoot());
        try {
            shadowOf(history).clickMenuItem(R.id.menu_item_upload); // signed out: the login comes first
            ShadowActivity.IntentForResult login = shadowOf(history).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            backend.signIn("history@example.com");
            shadowOf(history).receiveResult(login.intent, Activity.RESULT_OK, null);
            runStartedService();
            assertTrue(await(() -> uploaded() == 2, 20000));

            DocSession newest = couchbase.getAllSessions().get(1);
            byte[] recorded = Files.readAllBytes(newest.getFile(app).toPath());
            select(0);
            action(R.id.menu_item_delete);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // from the app
            assertTrue(await(() -> !newest.getFile(app).exists() && rows() == 2, 10000)); // kept online: listed to download

            row(0).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // download
            await(() -> false, 100);
            runStartedService();
            assertArrayEquals(recorded, Files.readAllBytes(newest.getFile(app).toPath()));
        } finally {
            app.getFileSyncService().stopSync();
            backend.server.stop();
        }
    }

    @Test
    public void exportsASessionAndImportsItBack() throws Exception {
        DocSession newest = couchbase.getAllSessions().get(1);
        CommonConfig.INSTANCE.setDebug(true); // as a debug build
        DevOptions.INSTANCE.setEnabled(app, true);
        select(0);
        action(R.id.menu_item_share);
        File[] exported = app.getExternalFilesDir("dbs").listFiles();
        assertEquals(1, exported.length);

        // the exported file is put where the import looks first (the phone's storage laid out as on a device)
        ShadowEnvironment.setExternalStorageDirectory(app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        File downloads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "deeper");
        assertTrue(downloads.mkdirs());
        Files.copy(exported[0].toPath(), new File(downloads, exported[0].getName()).toPath());
        shadowOf(history).clickMenuItem(R.id.menu_item_add);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(history).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(history).clickMenuItem(R.id.menu_item_add);
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        ListView files = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((FileListItem) files.getAdapter().getItem(i)).getFilename().equals(exported[0].getName())) {
                files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
            }
        }
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();

        assertTrue(await(() -> history.getSupportFragmentManager().findFragmentByTag("MigrationCompleteDialog") != null, 10000));
        String time = exported[0].getName().substring(exported[0].getName().lastIndexOf('_') + 1);
        File imported = app.getDatabasePath("trip_0_" + time);
        assertEquals(dataRows(Uri.fromFile(newest.getFile(app))), dataRows(Uri.fromFile(imported)));
    }

    /** Two sessions recorded from the device, as MainDeeperActivity joins the recorder to it; the second from History's "new recording". */
    private void record() throws Exception {
        DeviceHost device = new DeviceHost("02:00:00:00:07:01", "--depths", "3.0,3.5,4.0,4.5");
        DeeperConnector connector = DeeperConnector.create(2, "02:00:00:00:07:01", DeviceHost.SSID);
        SessionRecorder recorder = SessionRecorder.getInstance();
        try {
            recorder.init(app);
            recorder.setSonarMode(0);
            connector.addStateListener(recorder);
            connector.addStateListener(c -> {
                DeeperDescriptor d = c.getDescriptor();
                if (c.getState() == 2 && d != null) {
                    recorder.setDeviceInfo(d.getFirmwareVersion(), d.getHardwareVersion(), d.getSerialNumber(),
                            c.getAddress(), d.getModel(), d.getBatteryLevel());
                }
            });
            device.bind().connect(connector, recorder, 2, 0, false);
            assertTrue(await(() -> recorder.isRecording() && dataRows(recorder.getCurrentSession().getDbUri()) >= 10, 20000));
            String first = recorder.getCurrentSession().getId();
            HistoryActivity.startSessionRecording(0, false);
            assertTrue(await(() -> recorder.isRecording() && !first.equals(recorder.getCurrentSession().getId())
                    && dataRows(recorder.getCurrentSession().getDbUri()) >= 10, 20000));
        } finally {
            device.close(connector);
        }
        // then the phone joins its home Wi-Fi, which reaches the internet
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("HomeNet");
        shadowOf(home).setBSSID("02:00:00:00:99:01");
        shadowOf(home).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(home).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
    }

    private static long dataRows(Uri session) {
        Uri count = session.getScheme().equals("file")
                ? null : session.buildUpon().appendPath("data").appendPath("count").build();
        if (count == null) {
            try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                    session.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.rawQuery("SELECT COUNT(*) FROM SONAR_DATA", null)) {
                return c.moveToFirst() ? c.getLong(0) : 0;
            }
        }
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(count, null, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    private RecyclerView list() {
        return history.findViewById(R.id.list);
    }

    private View row(int i) {
        return list().getChildAt(i);
    }

    private int rows() {
        int shown = 0;
        for (int i = 0; i < list().getChildCount(); i++) {
            shown += list().getChildAt(i).findViewById(R.id.trip_title) != null ? 1 : 0;
        }
        return shown;
    }

    private boolean thumbnailsShown(List<DocSession> sessions) {
        for (DocSession s : sessions) {
            if (!GenerateSessionThumbnailTask.getThumbnailFile(app, s.getId()).exists()) {
                return false;
            }
        }
        for (int i = 0; i < list().getChildCount(); i++) {
            ImageView thumbnail = row(i).findViewById(R.id.trip_thumbnail);
            if (!(thumbnail.getDrawable() instanceof BitmapDrawable)) { // the placeholder is a shape
                return false;
            }
        }
        return true;
    }

    private int uploaded() {
        int n = 0;
        for (DocSession s : couchbase.getAllSessions()) {
            n += s.getData().getStatus() == DocFileStatus.UPLOADED ? 1 : 0;
        }
        return n;
    }

    /** A long press on the row starts the selection. */
    private void select(int i) {
        row(i).performLongClick();
    }

    /** Taps an item of the selection's action menu. */
    private void action(int item) throws Exception {
        Field field = HistoryActivity.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        MenuBuilder menu = (MenuBuilder) ((ActionMode) field.get(history)).getMenu();
        assertTrue(menu.findItem(item).isVisible());
        menu.performItemAction(menu.findItem(item), 0);
    }

    /** Android runs the intent service the screen started. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !FileSyncIntentService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        Robolectric.buildIntentService(FileSyncIntentService.class, started).create().handleIntent();
    }
}
