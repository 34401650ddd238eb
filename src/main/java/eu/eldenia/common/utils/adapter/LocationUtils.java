package eu.eldenia.common.utils.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;

import eu.eldenia.common.utils.DeviceUtils;
import eu.eldenia.common.utils.LocationExtKt;

import java.util.Map;

/**
 * Provide helper methods relating to geocoordinates and locations.
 */
public class LocationUtils {
    public static Location createLocation(double lat, double lng) {
        return LocationExtKt.withCoordinates(new Location(""), lat, lng);
    }

    /**
     * Create an Android location from the given object.
     *
     * @param locationObject The source object, may be null
     * @return The location, or null if the object is null
     */
    public static Location createLocationFromObject(Object locationObject) {
        if (locationObject == null) {
            return null;
        } else {
            return LocationExtKt.setLocationFromMap(new Location(""), locationObject);
        }
    }

    public static Map<String, Double> toCoordinateMap(final Location location) {
        if (location == null) {
            return null;
        } else {
            return LocationExtKt.toMap(location);
        }
    }

    public static float distanceBetween(double latA, double lngA, double latB, double lngB) {
        final Location pointA = new Location("");
        pointA.setLatitude(latA);
        pointA.setLongitude(lngA);
        return LocationExtKt.distanceTo(pointA, latB, lngB);
    }

    /**
     * Format a location as a string.
     *
     * @param location The location
     * @return The formatted location
     */
    public static String formatLocation(final Location location) {
        return LocationExtKt.toCoordinateString(location);
    }

    /**
     * Provided the apps supports location service, is the location services
     * turned on in the devices settings?
     *
     * @param context Application context
     * @return True if location service is enabled
     */
    public static boolean isLocationEnabled(final Context context) {
        return DeviceUtils.instance.isLocationEnabled(context);
    }

    /**
     * Does the app have permission to access location services?
     *
     * @param activity Application activity
     * @return True if the app has location permission access
     */
    public static boolean hasLocationPermission(final Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }
}
