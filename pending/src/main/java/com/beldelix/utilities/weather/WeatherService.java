/*
 * Delivers a list of weather items for a location to a caller's Handler, doing the work on a new
 * background thread. fetchWeather first asks the shared WeatherCache. On a miss it builds a
 * five-day query URL from the latitude and longitude, downloads it with the shared OkHttpClient,
 * parses it through JsonHelper and saves the raw response to the cache. Each path that reaches the
 * end sends one Message, with what set to 1 and the list in obj on success, or 0 on failure.
 */
package com.beldelix.utilities.weather;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

public class WeatherService {

    final WeatherCache cache;
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Created lazily by getInstance, but the public constructor stays usable, so separate
     * instances with their own cache and client can still exist.
     */
    private static WeatherService instance;

    public WeatherService(Context context) {
        cache = new WeatherCache(context);
    }

    /**
     * Returns the first instance ever created, and later calls ignore their context argument.
     */
    public static WeatherService getInstance(Context context) {
        if (instance == null)
            instance = new WeatherService(context);
        return instance;
    }

    /**
     * Runs a blocking GET on the calling thread and returns the body as text, or null when an
     * IOException occurs, which fetchWeather treats as a failed download.
     */
    private String download(String urlString) {
        Request request = new Request.Builder()
                .url(urlString)
                .get()
                .build();
        String result = null;
        try {
            result = httpClient.newCall(request).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void fetchWeather(final Handler weatherUpdateHandler, final Location currentLocation) {
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                List<WeatherItem> weatherList;
                try {
                    // A cache failure is logged and then handled like a miss, so the network path
                    // runs instead.
                    weatherList = cache.getCachedWeather(currentLocation);
                } catch (Exception e) {
                    weatherList = null;
                    Crashlytics.logException(e);
                }
                if (weatherList != null) {
                    message.obj = weatherList;
                } else {
                    String urlString = "https://api.worldweatheronline.com/premium/v1/weather.ashx?q="
                            + /* Latitude */ Double.toString(currentLocation.getLatitude()) + ","
                            + /* Longitude */ Double.toString(currentLocation.getLongitude()) + "&format=json&num_of_days=5&key=YOUR_API_KEY";

                    String response = download(urlString);
                    if (response != null) {
                        // Only a response that parses is saved, so the cache never receives text
                        // that JsonHelper rejected.
                        if (JsonHelper.parse(response) != null) {
                            cache.saveWeather(currentLocation, response);
                            message.obj = JsonHelper.parse(response);
                            message.what = 1;
                        } else {
                            message.what = 0;
                        }
                    } else {
                        message.what = 0;
                    }
                }
                weatherUpdateHandler.sendMessage(message);
            }
        }.start();
    }
}
