package eu.eldenia.app.util.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.Locale;

/**
 * The last forecast fetched for each place (to about a kilometre), kept with its time in the app's preferences.
 */
public class WeatherCache {

    private static final long FRESH_MS = 60 * 60 * 1000L;

    private final SharedPreferences prefs;

    public WeatherCache(Context context) {
        prefs = context.getSharedPreferences("weather_cache", Context.MODE_PRIVATE);
    }

    /** The place's forecast if it was fetched within the hour, else null (then it is fetched again). */
    public JsonHelper.WeatherItemList load(Location location) {
        if (System.currentTimeMillis() - prefs.getLong(key(location) + ".time", 0) > FRESH_MS) {
            return null;
        }
        return getWeatherItems(location);
    }

    /** The place's last forecast, however old; null if there is none. */
    public JsonHelper.WeatherItemList getWeatherItems(Location location) {
        String json = prefs.getString(key(location), null);
        return json == null ? null : JsonHelper.parseWeather(json);
    }

    public void save(Location location, String json) {
        prefs.edit().putString(key(location), json).putLong(key(location) + ".time", System.currentTimeMillis()).apply();
    }

    private static String key(Location location) {
        return String.format(Locale.US, "%.2f,%.2f", location.getLatitude(), location.getLongitude());
    }
}
