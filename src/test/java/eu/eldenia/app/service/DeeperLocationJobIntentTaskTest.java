package eu.eldenia.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import eu.eldenia.BackendHost;
import eu.eldenia.app.integration.User;
import eu.eldenia.common.service.OkHttpClientBuilder;
import eu.eldenia.data.network.location.DeeperLocationUploadTask;
import eu.eldenia.data.preferencies.NetworkUrls;
import eu.eldenia.data.sql.DeeperDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeeperLocationJobIntentTaskTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private BackendHost host;
    private DeeperDatabase db;

    @Before
    public void setUp() throws Exception {
        host = new BackendHost(tmp.getRoot());
        db = host.app.getDeeperDatabase();
        Location location = new Location("gps");
        location.setLatitude(54.68);
        location.setLongitude(25.27);
        db.insertLocation(null, "00:11:22:33:44:55", "mcu-7", location, "DEEPER_START");
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** Runs the upload as PeriodicUploadService enqueues it. */
    private void upload(Long accountId) {
        Intent intent = new Intent().setAction(".LOCATION_UPLOAD").putExtra("ACCOUNT_ID", accountId);
        Robolectric.buildService(DeeperLocationJobIntentTask.class).create().get().onHandleWork(intent);
    }

    @Test
    public void postsTheDeviceLocationRecordsAndDeletesThemOnSuccess() throws Exception {
        host.signIn("loc@example.com");
        upload(host.user().getId());

        assertTrue(db.getRecords().isEmpty());
        String state = new String(Files.readAllBytes(new File(tmp.getRoot(), "state.json").toPath()));
        assertTrue(state, state.contains("\"mac\":\"00:11:22:33:44:55\"") && state.contains("\"userId\":" + host.user().getId()));
    }

    @Test
    public void aRefusedReportKeepsTheRecords() throws Exception {
        host.signIn("loc@example.com");
        User user = host.user();
        host.app.getUserManager().setUser(user.copy(user.getId(), "expired", user.getEmail(), null, null, false, 0, user.getLoginType()));
        upload(user.getId());

        assertEquals(1, db.getRecords().size());
    }

    @Test
    public void theUploadAtAppStartPostsThemToo() throws Exception { // AppInitializer's task
        host.signIn("loc@example.com");
        Location later = new Location("gps");
        // the device reports again while the report is on its way: that record waits for the next upload
        new DeeperLocationUploadTask(host.app, OkHttpClientBuilder.Companion.build(host.app).addInterceptor(chain -> {
            db.insertLocation(null, "00:11:22:33:44:66", "mcu-8", later, "DEEPER_START");
            return chain.proceed(chain.request());
        }), NetworkUrls.Companion.getInstance(host.app), host.user().getId()).startUpload();
        for (int i = 0; i < 500 && db.getRecords().stream().anyMatch(r -> r.getMac().endsWith("55")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, db.getRecords().size());
        assertEquals("00:11:22:33:44:66", db.getRecords().get(0).getMac());
    }
}
