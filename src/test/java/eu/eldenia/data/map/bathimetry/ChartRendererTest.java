package eu.eldenia.data.map.bathimetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;

import com.lanreren.deeper.presentation.SonarDataCharacteristic;
import com.rallevia.core.MapPos;
import com.rallevia.core.MapPosVector;
import com.rallevia.vectorelements.Line;

import eu.eldenia.NetTestApp;
import eu.eldenia.app.map.view.DeeperMapView;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.DeeperCouchbaseSingleton;
import eu.eldenia.data.map.MapService;
import eu.eldenia.data.sql.session.SessionRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = NetTestApp.class)
public class ChartRendererTest {

    @Test
    public void recordedDepthsBecomeBathymetryPolygonsOnTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", "0123456789abcdef");
        System.loadLibrary("DeeperAndroid"); // the device's library, which the communication service loads
        DeeperCouchbase couchbase = DeeperCouchbaseSingleton.Companion.getOrCreate(app);
        SessionRecorder recorder = SessionRecorder.getInstance();
        recorder.init(app);
        recorder.setSonarMode(2);
        recorder.setDeviceInfo("1.24", "2", "0042", "02:00:00:00:02:01", 2, 80);
        // the live map of a boat session, as MainDeeperActivity.ensureMap makes it
        ChartRenderer renderer = new ChartRenderer(app, 0, new DeeperMapView(app, null), 2, null);
        recorder.setChartRenderer(renderer);
        ChartingUtils.clearChart(0); // as MainDeeperActivity.resetChart
        MapService map = renderer.getMapService();

        // a boat going from 2 m to 12 m deep water: a GPS fix and a sonar frame every 0.1 s
        for (int i = 0; i < 80 && (i < 30 || map.getPolygonDataSource().getAll().size() < 2); i++) {
            Location fix = new Location("gps");
            fix.setLatitude(54.6872 + i * 0.00003); // 3 m apart: the 5 m cells of the chart touch
            fix.setLongitude(25.2797);
            fix.setAccuracy(3);
            fix.setTime(System.currentTimeMillis());
            ChartingUtils.updateLocation(renderer, recorder, couchbase, fix);
            recorder.onSonarData(System.currentTimeMillis(), null, null, SonarDataCharacteristic.limitedRange,
                    i < 15 ? 2f : 12f, 0f, new float[0], new byte[0], 0L, (byte) 2, 0f, 0, false);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        recorder.closeSession();

        // one polygon per depth band (2 m and 12 m), isobaths between them
        assertEquals(2, map.getPolygonDataSource().getAll().size());
        assertTrue(map.getIsobathDataSource().getAll().size() > 0);
    }

    @Test
    public void positionsHeldBeforeTheMapWasReadyAreDrawnAsTheTrack() {
        Application app = RuntimeEnvironment.getApplication();
        ChartRenderer renderer = new ChartRenderer(app, 0, new DeeperMapView(app, null), 2, null);
        MapPosVector held = new MapPosVector(); // MainDeeperActivity's mapPositions
        held.add(new MapPos(25.2797, 54.6872));
        held.add(new MapPos(25.2809, 54.6880));
        renderer.updateTrack(held);

        MapService map = renderer.getMapService();
        Line track = (Line) map.getOverlaySource().getAll().get(0);
        assertEquals(2, track.getPoses().size());
        assertEquals(map.fromWgs84Pos(held.get(1)), track.getPoses().get(1));
        assertEquals(map.fromWgs84Pos(held.get(1)), map.getTargetMarker().getPos());
    }
}
