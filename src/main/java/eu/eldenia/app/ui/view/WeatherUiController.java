/*
 * Base for weather-detail controllers. The constructor reads the units setting and starts a
 * weather load for the POI, and subclasses supply the view and draw the loaded items in
 * showWeather. Weather comes back through a main-looper Handler given to WeatherService. A message
 * with what 1 and a list payload becomes weatherItems, and any other message falls back to
 * WeatherCache for the same location. Either way showWeather runs on the main thread, and the
 * loading overlay R.id.loading inside getView() is hidden afterwards.
 */
package eu.eldenia.app.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.lanreren.deeper.R;

import eu.eldenia.app.model.SettingsConstants;
import eu.eldenia.app.util.weather.JsonHelper;
import eu.eldenia.app.util.weather.WeatherCache;
import eu.eldenia.app.util.weather.WeatherService;
import eu.eldenia.data.astronomy.LocalTime;
import eu.eldenia.data.couchbase.document.DocPoi;
import eu.eldenia.data.preferencies.SettingsUtils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

public  abstract class WeatherUiController {
    /**
     * Units code from shared preferences, 0 when the key is unset; subclasses pick labels and
     * conversions from it.
     */
    protected int units = 0;
    protected DocPoi poi;
    protected Context context;
    protected JsonHelper.WeatherItemList weatherItems;

    public WeatherUiController(DocPoi poi, Context context) {
        this.poi = poi;
        this.context = context;
        loadUnits();
        loadWeather(poi);
    }

    abstract void showWeather();

    public abstract void updatePoi(DocPoi poi);

    public abstract View getView();

    private void loadUnits() {
        SharedPreferences sp = SettingsUtils.INSTANCE.getPreferences(context);
        units = sp.getInt(SettingsConstants.INSTANCE.getUnitsKey(), 0);
    }

    /**
     * A null location, or a latitude and longitude both exactly 0, counts as no position, so
     * nothing is fetched and only the loading overlay is hidden.
     */
    protected void loadWeather(DocPoi poi) {
        //if cords are null or both coordinate are 0 then we do not load
        if(poi.getLocation()==null || (poi.getLocation().getLatitude()==0 &&poi.getLocation().getLongitude()==0 )) {
            hideLoading();
            return;
        }
        // Bound to the main looper so handleMessage, and with it showWeather, can touch views
        // whatever thread WeatherService replies from.
        Handler h = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                try {
                    if (msg!=null&&msg.what == 1&&msg.obj instanceof ArrayList<?>) {
                        weatherItems=(JsonHelper.WeatherItemList)msg.obj;
                    } else {
                        // Cache fallback for a failure message or a payload of another type.
                        WeatherCache cache = new WeatherCache(context);
                        weatherItems = cache.getWeatherItems(poi.getLocation());
                    }
                    showWeather();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);

                }

                hideLoading();
            }
        };

        WeatherService.getInstance(context.getApplicationContext()).fetchWeather(h, poi.getLocation());
    }

    /**
     * Acts only while the overlay is visible, so repeated calls do nothing; the leave animation is
     * skipped without a context, but the overlay is still set to GONE.
     */
    public void hideLoading(){
        RelativeLayout rl = (RelativeLayout)getView().findViewById(R.id.loading);
        if (rl != null && rl.getVisibility() == View.VISIBLE) {
            if(context!=null) {
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_leave_down);
                rl.startAnimation(anim);
            }
            rl.setVisibility(View.GONE);
        }
    }

    public boolean isLoading() {
        RelativeLayout rl = (RelativeLayout)getView().findViewById(R.id.loading);
        if(rl != null) return rl.getVisibility() == View.VISIBLE;
        else return false;
    }

    /**
     * "calm" matches in any case; otherwise each compass letter is swapped for its localized word,
     * e.g. "NW" becomes the north string followed by the west string.
     */
    protected String localizeWindDirection(String windDirection) {
        if (windDirection.toLowerCase(Locale.US).equals("calm"))
            return context.getString(R.string.calm);
        else {
            return windDirection
                    .replace("N", context.getString(R.string.north))
                    .replace("S", context.getString(R.string.south))
                    .replace("E", context.getString(R.string.east))
                    .replace("W", context.getString(R.string.west));
        }
    }

    protected String formatTime(LocalTime time, GregorianCalendar date) {
        // "-" stands in for a missing time, e.g. no sunrise on that date.
        if (time == null) return "-";
        else return time.formatTime(context, date);
    }
}
