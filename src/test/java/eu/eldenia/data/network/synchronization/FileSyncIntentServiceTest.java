package eu.eldenia.data.network.synchronization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import eu.eldenia.BackendHost;
import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.integration.LoginType;
import eu.eldenia.app.integration.User;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocFactory;
import eu.eldenia.data.couchbase.document.DocFileStatus;
import eu.eldenia.data.couchbase.document.DocNote;
import eu.eldenia.data.couchbase.document.DocSession;
import eu.eldenia.data.sql.session.SessionDbHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSyncIntentServiceTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private BackendHost host;
    private DeeperApplication app;
    private DeeperCouchbase couchbase;

    @Before
    public void setUp() throws Exception {
        host = new BackendHost(tmp.getRoot());
        app = host.app;
        couchbase = app.getCouchbase();
        couchbase.close(); // an empty store of this application, as after a logout
        couchbase.init(app);
    }

    @After
    public void tearDown() {
        app.getFileSyncService().stopSync();
        host.server.stop();
    }

    private void command(Intent intent) {
        Robolectric.buildIntentService(FileSyncIntentService.class, intent).create().handleIntent();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String serverState() {
        try {
            return new String(Files.readAllBytes(new File(tmp.getRoot(), "state.json").toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** A recorded session: its database file and its document. */
    private DocSession record() {
        String fileId = UUID.randomUUID().toString();
        android.database.sqlite.SQLiteDatabase db = new SessionDbHelper(app, fileId).getWritableDatabase();
        db.execSQL("INSERT INTO SONAR_DATA (time, data) VALUES (1, x'01')");
        db.close();
        DocSession session = DocFactory.INSTANCE.createSession(1, fileId, "AA:BB:CC:DD:EE:FF", null);
        couchbase.saveDoc(session, true, null);
        return session;
    }

    @Test
    public void uploadsASessionAndItsNoteListsThemBackAndDownloadsTheSessionFile() throws Exception {
        host.signIn("sync@example.com");
        DocSession recorded = record();
        byte[] bytes = Files.readAllBytes(recorded.getFile(app).toPath());
        couchbase.saveDoc(DocFactory.INSTANCE.createNote("Pike by the reeds", 1436355892789L, null, null), true, null);

        command(FileSyncIntentService.Companion.createIntent(app, 3)); // sync all, as AppInitializer starts it
        await(() -> serverState().contains("UPLOADED") && serverState().contains("Pike by the reeds"));

        couchbase.close(); // this phone forgets them, as at a logout
        couchbase.init(app);
        app.getFileSyncService().startSync();
        await(() -> couchbase.getAllSessions().size() == 1 && couchbase.getAllNotes().size() == 1);
        DocSession session = couchbase.getAllSessions().get(0);
        assertEquals(DocFileStatus.UPLOADED, session.data.getStatus());
        assertEquals("Pike by the reeds", couchbase.getAllNotes().get(0).getText());

        assertTrue(session.getFile(app).delete());
        command(FileSyncIntentService.Companion.createIntent(app, 1, 0, Parcels.wrap(session))); // HistoryActivity's download
        assertArrayEquals(bytes, Files.readAllBytes(session.getFile(app).toPath()));
    }

    @Test
    public void onWiFiANoteMadeAfterAConnectivityChangeReachesTheServer() throws Exception {
        host.signIn("wifi@example.com");
        command(FileSyncIntentService.Companion.createIntent(app, 3)); // sync all, as AppInitializer starts it
        await(() -> app.getFileSyncService().getReplication() != null);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        couchbase.saveDoc(DocFactory.INSTANCE.createNote("Bream at dusk", 1436355892789L, null, null), true, null);
        await(() -> serverState().contains("Bream at dusk"));
    }

    @Test
    public void aCutUploadGoesOnFromWhereTheServerIs() throws Exception {
        String token = host.signIn("sync@example.com");
        DocSession session = record();
        byte[] bytes = Files.readAllBytes(session.getFile(app).toPath());
        CouchbaseBackend backend = app.getCouchbaseBackend();
        okhttp3.Response started = backend.postFileId(token, bytes.length).execute().raw();
        String serverId = started.header("File-Id");
        backend.uploadFile(token, serverId, "bytes 0-99/" + bytes.length, okhttp3.RequestBody.create(null,
                java.util.Arrays.copyOf(bytes, 100))).execute();
        SessionDbHelper.Companion.renameImportedFile(app, session.data.getFileId(), serverId);
        session.data.setFileId(serverId);
        session.data.setStatus(DocFileStatus.UPLOADING);
        couchbase.saveDoc(session, false, null);

        command(FileSyncIntentService.Companion.createIntent(app, 4, serverId)); // HistoryActivity's retry

        assertEquals(DocFileStatus.UPLOADED, couchbase.getSession(serverId).data.getStatus());
        assertArrayEquals(bytes, Files.readAllBytes(new File(tmp.getRoot(), "files/" + host.user().getId() + "/" + serverId).toPath()));
    }

    @Test
    public void aWrongTokenStartsNoSyncAndLeavesTheSessionWaiting() throws Exception {
        host.signIn("sync@example.com");
        app.getUserManager().setUser(new User(host.user().getId(), "expired", null, null, null, false, 0, LoginType.NATIVE));
        DocSession session = record();

        command(FileSyncIntentService.Companion.createIntent(app, 3));

        assertNull(app.getFileSyncService().getReplication());
        assertEquals(DocFileStatus.PENDING, couchbase.getSession(session.data.getFileId()).data.getStatus());
    }

    @Test
    public void thePeriodicJobUploadsTheSessionsOfEarlierDays() throws Exception {
        host.signIn("sync@example.com");
        DocSession session = record();
        session.setCreatedVal(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        couchbase.saveDoc(session, false, null);
        app.getFileSyncService().startSync(); // as at the app's start

        Robolectric.buildService(PeriodicSessionUploadJobService.class).create().get()
                .onHandleWork(new Intent().putExtra("isAppInBackgroundTag", false));

        assertEquals(DocFileStatus.UPLOADED, couchbase.getAllSessions().get(0).data.getStatus());
    }
}
