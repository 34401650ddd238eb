package eu.eldenia.app.ui.activity;

import static com.lanreren.deeper.communication.DeviceHost.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanreren.deeper.R;
import com.lanreren.deeper.communication.DeeperConnector;
import com.lanreren.deeper.communication.DeeperDescriptor;
import com.lanreren.deeper.communication.DeviceHost;
import com.rallevia.layers.VectorLayer;
import com.rallevia.vectorelements.Line;
import com.rallevia.vectorelements.Marker;
import com.rallevia.vectorelements.Polygon;
import com.rallevia.vectorelements.VectorElement;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.map.view.DeeperMapView;
import eu.eldenia.app.model.SettingsConstants;
import eu.eldenia.data.map.bathimetry.ChartRenderer;
import eu.eldenia.data.map.bathimetry.ChartingUtils;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.sql.session.SessionRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeeperMapActivityTest {

    private static final double LNG = 25.2799;

    @Test
    public void opensOnTheUsersPositionWithTheTrackAndChartOfASessionRecordedThere() throws Exception {
        // the stand-in device sounds 2 m for 4 s, then 12 m for 4 s
        List<String> depths = new ArrayList<>(Collections.nCopies(40, "2"));
        depths.addAll(Collections.nCopies(40, "12"));
        DeviceHost host = new DeviceHost("02:00:00:00:02:01", "--depths", String.join(",", depths));
        DeeperApplication app = (DeeperApplication) host.app;
        SettingsUtils.Companion.getPreferences(app).edit().putInt(SettingsConstants.INSTANCE.getSonarModeKey(), 2).commit();
        android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", "0123456789abcdef");
        Location here = location(54.6875);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // a boat session recorded here, as MainDeeperActivity joins the recorder to the device and to its live map
        // (the session takes the phone's position when it starts)
        DeeperConnector connector = DeeperConnector.create(2, "02:00:00:00:02:01", DeviceHost.SSID);
        SessionRecorder recorder = SessionRecorder.getInstance();
        ChartRenderer live = new ChartRenderer(app, 0, new DeeperMapView(app, null), 2, null);
        try {
            recorder.init(app);
            recorder.setSonarMode(2);
            recorder.setChartRenderer(live);
            ChartingUtils.clearChart(0);
            connector.addStateListener(recorder);
            connector.addStateListener(c -> {
                DeeperDescriptor d = c.getDescriptor();
                if (c.getState() == 2 && d != null) {
                    recorder.setDeviceInfo(d.getFirmwareVersion(), d.getHardwareVersion(), d.getSerialNumber(),
                            c.getAddress(), d.getModel(), d.getBatteryLevel());
                }
            });
            host.bind().connect(connector, recorder, 2, 2, false);
            assertTrue(await(recorder::isRecording, 20000));
            // the boat goes north, a GPS fix every 0.1 s, 3 m apart (the 5 m cells of the chart touch)
            for (int i = 0; i < 160 && (i < 80 || live.getMapService().getPolygonDataSource().getAll().size() < 2); i++) {
                ChartingUtils.updateLocation(live, recorder, app.getCouchbase(), location(54.6872 + i * 0.00003));
                await(() -> false, 100);
            }
        } finally {
            host.close(connector); // the connection ends: the recorder closes the session
        }

        DeeperMapActivity a = Robolectric.buildActivity(DeeperMapActivity.class,
                new Intent(app, DeeperMapActivity.class)).setup().get(); // as MainDeeperActivity.openMap
        DeeperMapView map = (DeeperMapView) ((ViewGroup) a.findViewById(R.id.map_container)).getChildAt(0);

        List<VectorElement> shown = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !loaded(map, shown); ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown.clear();
            for (int i = 0; i < map.getLayers().count(); i++) {
                if (map.getLayers().get(i) instanceof VectorLayer) {
                    shown.addAll(((VectorLayer) map.getLayers().get(i)).getDataSource().getAll());
                }
            }
        }
        assertTrue(loaded(map, shown));
        boolean userShown = false;
        for (VectorElement e : shown) {
            userShown |= e instanceof Marker && ((Marker) e).getPos().equals(map.getOptions().getBaseProjection()
                    .fromLatLong(here.getLatitude(), here.getLongitude()));
        }
        assertTrue(userShown);
    }

    // the session's track (a line along the boat's way north) and the bathymetry polygons of its two depth bands
    private static boolean loaded(DeeperMapView map, List<VectorElement> shown) {
        double x = map.getOptions().getBaseProjection().fromLatLong(54.6872, LNG).getX();
        boolean track = false;
        int polygons = 0;
        for (VectorElement e : shown) {
            if (e instanceof Line && ((Line) e).getPoses().size() >= 10) {
                boolean alongTheWay = true;
                for (int i = 0; i < ((Line) e).getPoses().size(); i++) {
                    alongTheWay &= Math.abs(((Line) e).getPoses().get(i).getX() - x) < 0.01;
                }
                track |= alongTheWay;
            }
            if (e instanceof Polygon) polygons++;
        }
        return track && polygons >= 3; // the two bands and the area around the user
    }

    private static Location location(double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(LNG);
        l.setAccuracy(3);
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
