package eu.eldenia.sdk.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import eu.eldenia.BackendHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareDownloadServiceTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private BackendHost host;

    @Before
    public void setUp() throws Exception {
        host = new BackendHost(tmp.getRoot());
        for (String model : new String[]{"DEEPER_PRO_PLUS", "DEEPER_START", "DEEPER_FALCON"}) {
            File dir = new File(tmp.getRoot(), "firmware/" + model);
            dir.mkdirs();
            Files.write(new File(dir, "versions.properties").toPath(), "applicationVersion=1.30\nbootloaderVersion=0.10\n".getBytes());
            Files.write(new File(dir, "application.bin").toPath(), (model + " app").getBytes());
            Files.write(new File(dir, "bootloader.bin").toPath(), (model + " bl").getBytes());
        }
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    private void run(String token) {
        Robolectric.buildIntentService(FirmwareDownloadService.class, FirmwareDownloadService.createIntent(host.app, token))
                .create().handleIntent();
    }

    @Test
    public void fetchesVersionsAndFirmwareOfEachModelIntoTheAppFiles() throws Exception {
        String token = host.signIn("fw@example.com");
        run(token);

        // model 6 uses model 4's firmware; version "1.30" is sent to the sonar as 30 * 256 + 1
        byte[] falcon = "DEEPER_FALCON app".getBytes();
        assertArrayEquals(new int[]{falcon.length, Crc16Utils.computeCrc(falcon.length, falcon), 30 * 256 + 1},
                FirmwareFileUtils.getLatestFirmwareInfo(host.app, 6));
        assertArrayEquals("DEEPER_START bl".getBytes(),
                Files.readAllBytes(new File(host.app.getFilesDir(), "fw_and_bl/DEEPER_START.bl").toPath()));
        assertArrayEquals(new int[]{0, 0, 0}, FirmwareFileUtils.getLatestFirmwareInfo(host.app, 0));

        // a day later the server has a newer firmware: its version and its binary reach the phone together
        File dir = new File(tmp.getRoot(), "firmware/DEEPER_FALCON");
        Files.write(new File(dir, "versions.properties").toPath(), "applicationVersion=1.31\nbootloaderVersion=0.10\n".getBytes());
        byte[] newer = "DEEPER_FALCON app 1.31".getBytes();
        Files.write(new File(dir, "application.bin").toPath(), newer);
        host.app.getSharedPreferences("firmware_prefs", Context.MODE_PRIVATE).edit().putLong("lastCheckTime", 0).commit();
        run(token);
        assertArrayEquals(new int[]{newer.length, Crc16Utils.computeCrc(newer.length, newer), 31 * 256 + 1},
                FirmwareFileUtils.getLatestFirmwareInfo(host.app, 6));
    }

    @Test
    public void aWrongTokenLeavesNoFirmware() {
        run("not-a-token");

        assertArrayEquals(new int[]{0, 0, 0}, FirmwareFileUtils.getLatestFirmwareInfo(host.app, 3));
        assertFalse(new File(host.app.getFilesDir(), "fw_and_bl").exists());
    }
}
