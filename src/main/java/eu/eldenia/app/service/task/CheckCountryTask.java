/*
 * Gets one device location, reverse-geocodes it and saves the country code, city and coordinates
 * through Promo.saveUserLocation. requestLocation registers this task as a location listener. The
 * first onLocationReceived unregisters it, stores the location and starts the background geocode.
 * The requested flag blocks repeat registrations until onPostExecute. lastLocation is never reset,
 * so later locations on the same instance are ignored.
 */
package eu.eldenia.app.service.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.elvishew.xlog.XLog;

import eu.eldenia.app.util.Promo;
import eu.eldenia.common.tasks.AsyncDelegate;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.service.analytics.GaEventBuilder;
import eu.eldenia.data.service.analytics.GaTracker;
import eu.eldenia.data.service.location.LocationHelperSingleton;
import eu.eldenia.data.service.location.LocationListenerInterface;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CheckCountryTask extends AsyncDelegate
    implements LocationListenerInterface {

    /**
     * Kept for the task's whole life and used for both the location helper and the Geocoder.
     */
    @SuppressLint("StaticFieldLeak")
    private final Context context;

    private Location lastLocation;

    /**
     * True from requestLocation until onPostExecute, which stops the listener from being added
     * twice.
     */
    private boolean requested;
    private GaTracker tracker;

    public CheckCountryTask(final Context context, GaTracker tracker) {
        this.context = context;
        this.tracker = tracker;
        requested = false;
    }

    @SuppressLint("MissingPermission")
    public void requestLocation() {
        if (requested) {
            return;
        }

        LocationHelperSingleton heperSingleton = LocationHelperSingleton.Companion.obtain(context);
        if (heperSingleton != null) {
            heperSingleton.addListener(this);
        }
        requested = true;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onLocationReceived(Location loc) {
        // Unregisters first, so no more callbacks arrive even when this location is ignored below.
        LocationHelperSingleton heperSingleton = LocationHelperSingleton.Companion.obtain(context);
        if (heperSingleton != null) {
            heperSingleton.removeListener(this);
        }

        // Only make request once.
        if (lastLocation != null)
            return;

        lastLocation = loc;
        start();
    }

    public void start() {
        executeSerial();
    }

    @Override
    protected void runInBackground() {
        // Addresses are looked up in the device's default locale.
        final Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;
        try {
            if (lastLocation == null) {
                return;
            }
            // Asks for at most one address. The result is still a list, so the loop below handles
            // it.
            addresses = gcd.getFromLocation(
                    lastLocation.getLatitude(),
                    lastLocation.getLongitude(),
                    1);
        } catch (IOException e) {
            // Geocoder I/O failures go to analytics as an event and to the log. Bad coordinates
            // and any other exception go to Crashlytics, and every failure ends the task without
            // saving.
            tracker.send(GaEventBuilder.instance.buildEventBuilder(
                    "Research",
                    "geocoding fail",
                    e.getMessage(),
                    null).build());
            XLog.e("IO Exception trying to get address", e);
            return;
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
            XLog.w("Illegal arguments "
                    + Double.toString(lastLocation.getLatitude())
                    + " , "
                    + Double.toString(lastLocation.getLongitude())
                    + " passed to address service");
            return;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return;
        }

        // The geocoder may return null when nothing is found
        if (addresses == null) {
            return;
        }

        // Saves only the first address that has a country code. A missing city is saved as "N/A",
        // and the coordinates are narrowed to float.
        for (Address add : addresses) {
            String countryCode = add.getCountryCode();
            if (!TextUtils.isEmpty(countryCode)) {
                String city = add.getLocality();
                if (TextUtils.isEmpty(city)) {
                    city = "N/A";
                }

                Promo.saveUserLocation(
                        SettingsUtils.Companion.getInstance(context),
                        countryCode,
                        city,
                        (float) lastLocation.getLatitude(),
                        (float) lastLocation.getLongitude());
                break;

            }
        }
    }

    @Override
    protected void onPostExecute(final Object result) {
        // Runs after the background step and lets requestLocation register again.
        requested = false;
    }
}
