package eu.eldenia.app.onboarding.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import eu.eldenia.BackendHost;
import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.onboarding.FileReader;
import eu.eldenia.app.onboarding.PreferencesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileServiceTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private BackendHost host;
    private DeeperApplication app;

    @Before
    public void setUp() throws Exception {
        host = new BackendHost(tmp.getRoot());
        app = host.app;
        shadowOf(app).clearStartedServices(); // the app's start started the migration
        File content = new File(tmp.getRoot(), "onboarding/en/pages");
        content.mkdirs();
        Files.write(new File(content.getParentFile(), "entry.js").toPath(), "function main(app) {}".getBytes());
        Files.write(new File(content, "intro.html").toPath(), "<p>intro</p>".getBytes());
        Files.write(new File(content.getParentFile(), "package.properties").toPath(), "rev=42\n".getBytes());
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /** Runs the download as MainDeeperActivity starts it; returns the unzip it starts, if any. */
    private Intent download() {
        Intent intent = new Intent(app, DownloadFileService.class)
                .putExtra("languageCode", "en").putExtra("networkAvailable", true);
        Robolectric.buildIntentService(DownloadFileService.class, intent).create().handleIntent();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void downloadsAndUnpacksTheContentPackageOfTheLanguage() throws Exception {
        Intent unzip = download();
        Robolectric.buildIntentService(UnzipService.class, unzip).create().handleIntent();

        FileReader reader = new FileReader(app, "en");
        assertEquals("function main(app) {}", reader.readFile("entry.js"));
        assertEquals("<p>intro</p>", reader.readFile("pages/intro.html"));
        assertEquals("42", PreferencesManager.instance.getPreferences(app).getString("rev", null));
        assertEquals(BaseService.Companion.getName2(), shadowOf(app).getBroadcastIntents().get(0).getAction());

        // the same version again: nothing to download, the pages stay
        assertNull(download());
        assertEquals("<p>intro</p>", reader.readFile("pages/intro.html"));

        // a newer version: its unzip doesn't get to run (the app is closed), so the next check fetches it again
        Files.write(new File(tmp.getRoot(), "onboarding/en/package.properties").toPath(), "rev=43\n".getBytes());
        assertNotNull(download());
        assertNotNull(download());
    }

    @Test
    public void anUnreachableServerDownloadsNothing() {
        host.server.stop();
        assertNull(download());
        assertFalse(new FileReader(app, "en").hasEntry());
    }

    @Test
    public void thePeriodicJobDownloadsAndUnpacksItToo() { // as PeriodicUploadService enqueues it on Wi-Fi
        Intent intent = new Intent().putExtra("languageCode", "en").putExtra("networkAvailable", true);
        Robolectric.buildService(DownloadForegroundJobIntentService.class).create().get().onHandleWork(intent);

        assertEquals("<p>intro</p>", new FileReader(app, "en").readFile("pages/intro.html"));
        assertEquals("42", PreferencesManager.instance.getPreferences(app).getString("rev", null));

        // the same version again: nothing to fetch, and whoever waits is still told that it's done
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildService(DownloadForegroundJobIntentService.class).create().get().onHandleWork(intent);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void anEntryOutsideTheLanguageFolderIsNotWritten() throws Exception {
        File zip = tmp.newFile("evil.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("../escaped.js"));
            out.write(1);
        }
        Intent unzip = new Intent().putExtra("zipFilePath", zip.getPath()).putExtra("languageCode", "en")
                .putExtra("targetLocation", new FileReader(app, "en").getBasePath());
        Robolectric.buildIntentService(UnzipService.class, unzip).create().handleIntent();

        assertFalse(new File(app.getFilesDir(), "escaped.js").exists());
    }
}
