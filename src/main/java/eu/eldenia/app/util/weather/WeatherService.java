/*
 * Loads five-day weather for a location on a background thread, from WeatherCache when it returns
 * a result and otherwise over HTTP, caching any response JsonHelper can parse. Results reach the
 * caller only through the Handler given: what 1 with the parsed list in obj, or 0 with no payload.
 * One shared instance owns the cache and HTTP client.
 */
package eu.eldenia.app.util.weather;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.crashlytics.android.Crashlytics;
import com.elvishew.xlog.XLog;

import eu.eldenia.common.service.OkHttpClientBuilder;
import eu.eldenia.data.preferencies.NetworkUrls;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WeatherService {
    private static WeatherService instance;

    private final WeatherCache cache;
    private final OkHttpClient httpClient;
    private final Context context;

    private WeatherService(Context context) {
        this.context = context;
        this.cache = new WeatherCache(context);
        this.httpClient = OkHttpClientBuilder.Companion.newBuilder(context).build();
    }

    public static WeatherService getInstance(Context context) {
        // The first Context passed builds the instance and is kept for its life; Contexts in later
        // calls are ignored.
        if (instance == null) {
            instance = new WeatherService(context);
        }
        return instance;
    }

    public void fetchWeather(final Handler handler, final Location location) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                List<WeatherItem> weather = null;
                Message msg = new Message();
                // Starts as success so a cache hit needs no change; only failure paths set 0.
                msg.what = 1;

                try {
                    weather = cache.load(location);
                } catch (Exception e) {
                    // A cache error is logged and treated as a miss, falling through to the
                    // network.
                    Crashlytics.logException(e);
                }

                if (weather != null) {

                    msg.obj = weather;

                } else {
                    // Latitude and longitude go in as comma-separated doubles, e.g. q=48.2,16.37;
                    // NetworkUrls produces the final URL from this one.
                    String url = NetworkUrls.INSTANCE.getOutsideUrl(context, "https://api.worldweatheronline.com/premium/v1/weather.ashx?q="
                            + Double.toString(location.getLatitude()) + ","
                            + Double.toString(location.getLongitude())
                            + "&format=json&num_of_days=5&key=YOUR_API_KEY");

                    String response = executeRequest(url);
                    if (response != null) {
                        // The text is saved only once it parses, so the cache holds only text
                        // JsonHelper accepts.
                        if (JsonHelper.parseWeather(response) != null) {
                            cache.save(location, response);

                            msg.obj = JsonHelper.parseWeather(response);
                            msg.what = 1;
                        } else {
                            msg.what = 0;
                        }
                    } else {
                        msg.what = 0;
                    }
                }
                // Every path reaches this, so each call sends one message.
                handler.sendMessage(msg);
            }
        };

        thread.start();
    }

    /**
     * Execute GET request and log result.
     */
    private String executeRequest(String url) {
        Request request = new Request.Builder().url(url).get().build();
        // the API key is left out of the log
        XLog.d("REQUEST: url: " + request.url().newBuilder().removeAllQueryParameters("key").build()
                + "\nbody\n" + request.body());
        try {
            Response response = httpClient.newCall(request).execute();
            XLog.d("RESPONSE:\n" + response);
            // The body text is returned whatever the HTTP status, so JsonHelper decides what
            // counts as valid; only an I/O failure gives null.
            return response.body().string();
        } catch (IOException e) {
            Crashlytics.logException(e);
            return null;
        }
    }
}
