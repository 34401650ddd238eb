package eu.eldenia.data.utils;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.rallevia.core.MapPos;
import com.rallevia.core.MapPosVector;
import com.rallevia.projections.EPSG3857;
import com.rallevia.projections.Projection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoTest {

    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void locationAndMapPositionConvertBothWays() {
        Location back = Geo.INSTANCE.toLocation(Geo.INSTANCE.toMapPos(location(54.6872, 25.2797)));
        assertEquals(54.6872, back.getLatitude(), 1e-9);
        assertEquals(25.2797, back.getLongitude(), 1e-9);
    }

    @Test
    public void accuracyCircleLiesAtTheAccuracyDistance() {
        Location center = location(54.6872, 25.2797);
        center.setAccuracy(25f);
        Projection projection = new EPSG3857();
        MapPosVector circle = Geo.INSTANCE.getAccuracyCircle(center, projection);
        float[] distance = new float[1];
        for (int i = 0; i < circle.size(); i++) {
            MapPos p = projection.toWgs84(circle.get(i));
            Location.distanceBetween(center.getLatitude(), center.getLongitude(), p.getY(), p.getX(), distance);
            assertEquals(25f, distance[0], 0.5f);
        }
        assertEquals(circle.get(0), circle.get((int) circle.size() - 1));
    }
}
