package eu.eldenia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanreren.deeper.R;

import eu.eldenia.BackendHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The offline maps screen, opened from the map screen, lists the backend's map packages; a package is downloaded from it and removed. */
@RunWith(RobolectricTestRunner.class)
public class MapsPackagesActivityTest {
    private BackendHost backend;

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.map_package_name);
            if (label != null && name.contentEquals(label.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static String action(ListView list, String name) {
        View row = row(list, name);
        return row == null ? null : ((Button) row.findViewById(R.id.map_package_action)).getText().toString();
    }

    @After
    public void stopBackend() {
        backend.server.stop();
    }

    @Test
    public void listsDownloadsAndRemovesAPackage() throws Exception {
        File maps = new File(Files.createTempDirectory("backend").toFile(), "maps");
        maps.mkdirs();
        Files.write(new File(maps, "LT.bin").toPath(), new byte[40000]);
        Files.write(new File(maps, "LT.properties").toPath(), "names=Europe/Lithuania".getBytes(StandardCharsets.UTF_8));
        backend = new BackendHost(maps.getParentFile());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);

        DeeperMapActivity map = Robolectric.buildActivity(DeeperMapActivity.class).setup().get();
        map.findViewById(R.id.map_packages).performClick(); // the map screen opens the offline maps
        MapsPackagesActivity a = Robolectric.buildActivity(MapsPackagesActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        ListView list = a.findViewById(android.R.id.list);
        ListView downloaded = a.findViewById(R.id.downloaded_maps_list);
        await(() -> row(list, "Europe") != null);

        shadowOf(list).performItemClick(list.indexOfChild(row(list, "Europe")));
        await(() -> "Download".equals(action(list, "Lithuania")));
        row(list, "Lithuania").findViewById(R.id.map_package_action).performClick();
        await(() -> "Delete".equals(action(list, "Lithuania")));
        File pkg = new File(a.getExternalFilesDir(null), "maps_packages/LT.pkg");
        assertEquals(40000, pkg.length());
        assertEquals(1, downloaded.getAdapter().getCount());

        row(list, "Lithuania").findViewById(R.id.map_package_action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "Download".equals(action(list, "Lithuania")));
        assertFalse(pkg.exists());
        assertEquals(0, downloaded.getAdapter().getCount());
    }
}
