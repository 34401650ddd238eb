package eu.eldenia.app.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import eu.eldenia.app.draw.util.DrawSettingsUtils;
import eu.eldenia.app.ui.activity.SimulationSessionReviewActivity;
import eu.eldenia.common.CommonConfig;
import eu.eldenia.common.utils.adapter.FileUtils;
import eu.eldenia.data.preferencies.SettingsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimulationServiceTest {

    private final List<String> events = new ArrayList<>();
    private final List<Long> progress = new ArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);
    private SimulationItem loaded;

    private final SimulationJsonLoadListener loadListener = new SimulationJsonLoadListener() {
        @Override public void onSimulationLoaded(SimulationItem item) { loaded = item; done.countDown(); }
        @Override public void onLoadProgress(long code) { progress.add(code); done.countDown(); }
    };

    private final SimulationCalloutsListener callouts = new SimulationCalloutsListener() {
        @Override public void showToast(SimulationToast t) { events.add("show toast " + t.getText()); }
        @Override public void hideToast(SimulationToast t) { events.add("hide toast " + t.getText()); }
        @Override public void showMapCallout(MapCallout c) { events.add("show map " + c.getText()); }
        @Override public void hideMapCallout(MapCallout c) { events.add("hide map " + c.getText()); }
        @Override public void showUiCallout(UiCallout c) { events.add("show ui " + c.getUiElementId()); }
        @Override public void hideUiCallout(UiCallout c) { events.add("hide ui " + c.getUiElementId()); }
        @Override public void showSonarCallouts(List<SonarCallout> items) { events.add("sonar " + (items == null ? 0 : items.size())); }
        @Override public void onSimulationError(String mode) { events.add("mode " + mode); }
    };

    // 2019.06.01 10:00:00 GMT+3, the start of the simulated trips
    private static final long T0 = 1559372400000L;

    @Test
    public void loadsTheGuidedTripsAndStepsThroughThemAsTimeGoes() throws Exception {
        CommonConfig.INSTANCE.setDebugFlag(false);
        Context context = RuntimeEnvironment.getApplication();
        SimulationService service = SimulationServiceFactory.create(context, loadListener, callouts);

        service.loadJson("json_simulation_dvarcionys", loadListener);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("Lake trip", loaded.getTitle());
        assertEquals("[sonar 1]", events.toString());
        for (String db : new String[] {"simulation_lake.db", "simulation_river.db"}) {
            File copy = new File(FileUtils.getFilesDirPath(context), db);
            try (SQLiteDatabase sessionDb = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
                assertEquals(30, android.database.DatabaseUtils.queryNumEntries(sessionDb, "SONAR_DATA"));
            }
        }

        for (int second : new int[] {3, 8, 13, 21}) {
            service.seekTo(T0 + second * 1000L);
        }
        String toast = "toast The sonar picture of the trip scrolls with the track on the map";
        assertEquals("[sonar 1, show " + toast + ", show ui DEPTH, hide " + toast + ", show map Start of the trip, "
                + "hide ui DEPTH, hide map Start of the trip, mode NIGHT]", events.toString());

        assertEquals("River trip", service.getCurrentItem().getTitle());
        assertNull(service.getCurrentItem());
    }

    @Test
    public void theGuidedReviewGivesBackTheSettingsItChangedWhenLeft() {
        Context context = RuntimeEnvironment.getApplication();
        DrawSettingsUtils.INSTANCE.setFlagSet(context, false);
        SettingsUtils.INSTANCE.setDisplayFlag(context, true);
        ActivityController<SimulationSessionReviewActivity> review =
                Robolectric.buildActivity(SimulationSessionReviewActivity.class).setup();
        assertTrue(DrawSettingsUtils.INSTANCE.isFlagSet(context)); // the demo shows the fish depths

        review.pause();
        assertFalse(DrawSettingsUtils.INSTANCE.isFlagSet(context));
        assertTrue(DrawSettingsUtils.INSTANCE.isOptionOn(context));
    }

    @Test
    public void reportsAMissingSimulationWithoutLoadingIt() throws Exception {
        SimulationServiceFactory.create(RuntimeEnvironment.getApplication(), loadListener, callouts)
                .loadJson("json_simulation_missing", loadListener);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("[1]", progress.toString());
        assertNull(loaded);
    }
}
