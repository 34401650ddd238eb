package eu.eldenia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lanreren.deeper.R;

import eu.eldenia.app.map.view.DeeperMapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchActivityTest.HostGeocoder.class)
public class SearchActivityTest {

    /** The host's geocoding service for every Geocoder: the places it knows, found by name. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> found = new ArrayList<>();
            for (Address a : places) {
                if (a.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) found.add(a);
            }
            listener.onGeocode(found.subList(0, Math.min(max, found.size())));
        }
    }

    @Test
    public void thePlaceFoundForTheQueryCentresTheMapScreen() throws Exception {
        HostGeocoder.places.add(address("Lake Asveja, Lithuania", 55.03, 25.55));
        HostGeocoder.places.add(address("Lake Plateliai, Lithuania", 56.04, 21.83));
        DeeperMapActivity map = Robolectric.buildActivity(DeeperMapActivity.class).setup().get();
        map.findViewById(R.id.map_search).performClick();
        Intent search = shadowOf(map).getNextStartedActivityForResult().intent;
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ((EditText) a.findViewById(R.id.search_field)).setText("plateliai");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200)); // typing has paused
        ListView results = a.findViewById(R.id.listview);
        for (long end = System.currentTimeMillis() + 5000; results.getAdapter() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.getAdapter().getCount());

        shadowOf(results).performItemClick(0);
        Location place = shadowOf(a).getResultIntent().getParcelableExtra("result_s");
        assertEquals("Lake Plateliai, Lithuania", place.getProvider());
        assertEquals(56.04, place.getLatitude(), 1e-9);

        shadowOf(map).receiveResult(search, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        DeeperMapView view = (DeeperMapView) ((ViewGroup) map.findViewById(R.id.map_container)).getChildAt(0);
        assertEquals(view.getOptions().getBaseProjection().fromLatLong(56.04, 21.83), view.getFocusPos());
    }

    private static Address address(String line, double lat, double lng) {
        Address a = new Address(Locale.ROOT);
        a.setAddressLine(0, line);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }
}
