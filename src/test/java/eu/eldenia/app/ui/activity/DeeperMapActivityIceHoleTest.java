package eu.eldenia.app.ui.activity;

import static com.lanreren.deeper.communication.DeviceHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanreren.deeper.R;
import com.lanreren.deeper.communication.DeeperConnector;
import com.lanreren.deeper.communication.DeviceHost;
import com.rallevia.core.MapPos;
import com.rallevia.layers.VectorLayer;
import com.rallevia.vectorelements.BalloonPopup;
import com.rallevia.vectorelements.VectorElement;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.map.marker.IceHoleMarker;
import eu.eldenia.app.map.view.DeeperMapView;
import eu.eldenia.app.model.SettingsConstants;
import eu.eldenia.data.map.bathimetry.ChartRenderer;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.sql.session.SessionRecorder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeeperMapActivityIceHoleTest {

    @Test
    public void anIceHoleDrilledInAnIceFishingSessionIsShownOnTheMapAndPickedThere() throws Exception {
        DeviceHost host = new DeviceHost("02:00:00:00:03:01", "--depths", "6.5");
        DeeperApplication app = (DeeperApplication) host.app;
        SettingsUtils.Companion.getPreferences(app).edit().putInt(SettingsConstants.INSTANCE.getSonarModeKey(), 1).commit();
        android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", "0123456789abcdef");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(54.6875);
        here.setLongitude(25.2799);
        here.setAccuracy(3);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // ice fishing (sonar mode 1): the device in the hole records, and each GPS fix goes to the live map, as
        // MainDeeperActivity's location listener does (updateGpsIndicator), until the hole is taken
        DeeperConnector connector = DeeperConnector.create(2, "02:00:00:00:03:01", DeviceHost.SSID);
        SessionRecorder recorder = SessionRecorder.getInstance();
        ChartRenderer live = new ChartRenderer(app, 0, new DeeperMapView(app, null), 1, null);
        try {
            recorder.init(app);
            recorder.setSonarMode(1);
            recorder.setChartRenderer(live);
            connector.addStateListener(recorder);
            connector.addStateListener(c -> {
                if (c.getState() == 2 && c.getDescriptor() != null) {
                    recorder.setDeviceInfo(c.getDescriptor().getFirmwareVersion(), c.getDescriptor().getHardwareVersion(),
                            c.getDescriptor().getSerialNumber(), c.getAddress(), c.getDescriptor().getModel(),
                            c.getDescriptor().getBatteryLevel());
                }
            });
            host.bind().connect(connector, recorder, 2, 2, false);
            assertTrue(await(() -> recorder.isRecording() && live.addSonarLocation(connector, here), 20000));
            assertEquals(1, live.getMapService().getHoleSource().getAll().size());
            // the hole is written into the session
            assertTrue(await(() -> holes(recorder) > 0, 10000));
        } finally {
            host.close(connector);
        }

        // the map screen lists the holes of the session recorded here on its map
        DeeperMapActivity a = Robolectric.buildActivity(DeeperMapActivity.class,
                new Intent(app, DeeperMapActivity.class)).setup().get();
        DeeperMapView map = (DeeperMapView) ((ViewGroup) a.findViewById(R.id.map_container)).getChildAt(0);
        MapPos at = map.getOptions().getBaseProjection().fromLatLong(here.getLatitude(), here.getLongitude());
        assertTrue(await(() -> shown(map, IceHoleMarker.class).size() == 1, 30000));
        assertEquals(at, shown(map, IceHoleMarker.class).get(0).getPos());

        // a tap on the hole (the map is centred on the user, who stands at it) shows its depth
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<BalloonPopup> popups = shown(map, BalloonPopup.class);
        assertEquals(1, popups.size());
        assertTrue(popups.get(0).getTitle(), popups.get(0).getTitle().startsWith("6."));
    }

    private static long holes(SessionRecorder recorder) {
        try (Cursor c = recorder.getContentResolver().query(recorder.getCurrentSession().getDbUri().buildUpon()
                .appendPath("iceHoles").build(), null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    private static <T extends VectorElement> List<T> shown(DeeperMapView map, Class<T> kind) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < map.getLayers().count(); i++) {
            if (map.getLayers().get(i) instanceof VectorLayer) {
                for (VectorElement e : ((VectorLayer) map.getLayers().get(i)).getDataSource().getAll()) {
                    if (kind.isInstance(e)) found.add(kind.cast(e));
                }
            }
        }
        return found;
    }
}
