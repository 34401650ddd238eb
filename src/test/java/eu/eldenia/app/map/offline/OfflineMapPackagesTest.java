package eu.eldenia.app.map.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.lanreren.deeper.R;
import com.rallevia.packagemanager.PackageManager;

import eu.eldenia.app.service.maps.MapsPackagesAdapter;
import eu.eldenia.app.service.maps.MapsPackagesHolder;
import eu.eldenia.app.service.task.UpdateMapsPackagesTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import eu.eldenia.BackendHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Lists the map packages of the backend stand-in, downloads one from the list and removes it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapPackagesTest {
    private BackendHost backend;

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @After
    public void stopBackend() {
        backend.server.stop();
    }

    @Test
    public void listsDownloadsAndRemovesAPackage() throws Exception {
        File folder = new File(Files.createTempDirectory("backend").toFile(), "maps");
        folder.mkdirs();
        Files.write(new File(folder, "LT.bin").toPath(), new byte[40000]);
        Files.write(new File(folder, "LT.properties").toPath(), "names=Europe/Lithuania".getBytes(StandardCharsets.UTF_8));
        backend = new BackendHost(folder.getParentFile());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);

        XLog.init(LogLevel.ALL);
        Activity activity = Robolectric.setupActivity(Activity.class);
        OfflineMapsManagerImpl maps = new OfflineMapsManagerImpl(activity);
        bolts.Task<PackageManager> task = maps.getPackageManager();
        task.waitForCompletion();
        PackageManager packageManager = task.getResult();
        packageManager.startPackageListDownload();
        await(() -> packageManager.getServerPackages().size() == 1);

        ArrayList<OfflineMapPackage> packages = new ArrayList<>();
        MapsPackagesAdapter adapter = new MapsPackagesAdapter(activity, 2131493017, packages, packageManager, null);
        new UpdateMapsPackagesTask(activity, packages, adapter, packageManager, "Europe/", false).execute();
        await(() -> packages.size() == 1);
        View row = adapter.getView(0, null, new ListView(activity));
        assertEquals("Lithuania", ((TextView) row.findViewById(R.id.map_package_name)).getText().toString());

        Button action = row.findViewById(R.id.map_package_action);
        assertEquals("Download", action.getText().toString());
        action.performClick();
        await(() -> maps.getPackageIds().contains("LT"));

        OfflineMapPackage downloaded = new OfflineMapPackage("Lithuania", packages.get(0).getPackageInfo(),
                packageManager.getLocalPackageStatus("LT", -1));
        adapter.bindHolder((MapsPackagesHolder) row.getTag(), downloaded);
        assertEquals("Delete", action.getText().toString());
        action.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> maps.getPackageIds().isEmpty());
        assertNull(packageManager.getLocalPackageStatus("LT", -1));
    }
}
