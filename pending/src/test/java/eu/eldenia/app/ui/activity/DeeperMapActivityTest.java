package eu.eldenia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanreren.deeper.R;
import com.rallevia.layers.VectorLayer;
import com.rallevia.vectorelements.Line;
import com.rallevia.vectorelements.Marker;
import com.rallevia.vectorelements.VectorElement;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.map.view.DeeperMapView;
import eu.eldenia.app.model.SettingsConstants;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.service.location.locationProvider.LocationService;
import eu.eldenia.data.couchbase.document.DocFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeeperMapActivityTest {

    @Test
    public void opensOnTheUsersPositionWithTheTrackOfASessionRecordedThere() throws Exception {
        DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
        SettingsUtils.Companion.getPreferences(app).edit().putInt(SettingsConstants.INSTANCE.getSonarModeKey(), 2).commit();
        java.lang.reflect.Field held = LocationService.class.getDeclaredField("instance");
        held.setAccessible(true);
        held.set(null, null); // a location service an earlier test made holds that test's LocationManager
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = location(54.6875, 25.2799);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // a boat session recorded here (a session takes the phone's position when it starts)
        app.getCouchbase().saveDoc(DocFactory.INSTANCE.createSession(2, "trip-map", "02:00:00:00:02:01", here), true);

        DeeperMapActivity a = Robolectric.buildActivity(DeeperMapActivity.class,
                new Intent(app, DeeperMapActivity.class)).setup().get(); // as MainDeeperActivity.openMap
        DeeperMapView map = (DeeperMapView) ((ViewGroup) a.findViewById(R.id.map_container)).getChildAt(0);

        List<VectorElement> shown = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !trackLoaded(shown); ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown.clear();
            for (int i = 0; i < map.getLayers().count(); i++) {
                if (map.getLayers().get(i) instanceof VectorLayer) {
                    shown.addAll(((VectorLayer) map.getLayers().get(i)).getDataSource().getAll());
                }
            }
        }
        assertTrue(trackLoaded(shown));
        boolean userShown = false;
        for (VectorElement e : shown) {
            userShown |= e instanceof Marker && ((Marker) e).getPos().equals(map.getOptions().getBaseProjection()
                    .fromLatLong(here.getLatitude(), here.getLongitude()));
        }
        assertTrue(userShown);
    }

    // the live track line and, once the session recorded here is loaded, its track
    private static boolean trackLoaded(List<VectorElement> shown) {
        int lines = 0;
        for (VectorElement e : shown) {
            if (e instanceof Line) lines++;
        }
        return lines == 2;
    }

    private static Location location(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(3);
        l.setTime(System.currentTimeMillis());
        return l;
    }
}
