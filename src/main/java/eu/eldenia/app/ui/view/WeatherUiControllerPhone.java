/*
 * Phone layout of the weather details. It lazily inflates weather_details_phone and fills today's
 * conditions, sun and moon times, and four forecast days from the loaded WeatherItem list. Entry 0
 * gives current readings. Entry 1 gives today's high and low and the date the astronomy is
 * computed for. Entries 2 to 5 fill day2 to day5. With no items the date is now and only the
 * calendar, sun and moon fields are filled. updatePoi swaps the POI and reloads, and the base
 * handler then calls showWeather again.
 */
package eu.eldenia.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lanreren.deeper.R;

import eu.eldenia.app.draw.util.CalendarUtils;
import eu.eldenia.app.util.weather.WeatherCodeUtils;
import eu.eldenia.app.util.weather.WeatherItem;
import eu.eldenia.data.astronomy.AstronomyTools;
import eu.eldenia.data.astronomy.CelestialMovements;
import eu.eldenia.data.astronomy.Moon;
import eu.eldenia.data.couchbase.document.DocPoi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class WeatherUiControllerPhone extends WeatherUiController{
    private View rootView;


    public WeatherUiControllerPhone(DocPoi poi,Context context) {
        super(poi, context);
    }

    @Override
    public View getView() {
        if(rootView==null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated once without a parent and cached; the base class calls getView from
            // hideLoading and isLoading as well.
            rootView = inflater.inflate(R.layout.weather_details_phone, null);
        }
        return rootView;
    }

    @Override
    public void updatePoi(DocPoi poi) {
        this.poi=poi;
        // The reload goes through the base Handler, which redraws via showWeather when data or the
        // cache answers.
        loadWeather(poi);
    }

    @Override
    void showWeather() {

        // An offset of 0 keeps the date taken from entry 1.
        showForecast(weatherItems, 0);
    }

    /**
     * When items is non-null it must hold at least six entries, since indices 0 to 5 are read.
     */
    private void showForecast(List<WeatherItem> items, int diff) {
        GregorianCalendar weatherDate;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        weatherDate = new GregorianCalendar();
        try {
            // Entry 1's title, as yyyy-MM-dd, sets the reference date; on a parse error the date
            // stays at the current time.
            if (items != null && items.get(1)!=null&& items.get(1).getTitle()!=null)
                weatherDate.setTime(sdf.parse(items.get(1).getTitle()));
        } catch (ParseException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // Shifts the reference date by diff days, e.g. diff 1 moves sun and moon data to the next
        // day.
        weatherDate.add(GregorianCalendar.DAY_OF_MONTH, diff);

        if (items != null) {
            showToday(items, weatherDate);
        }
        // update Sun and Moon part
        showSunTimes(weatherDate);
        showMoon(weatherDate);

        if (items != null) {
            // The first argument, 1 to 4, is used as the day offset when an item has no usable
            // date.
            fillForecastDay(1, rootView.findViewById(R.id.day2), items.get(2), diff);
            fillForecastDay(2, rootView.findViewById(R.id.day3), items.get(3), diff);
            fillForecastDay(3, rootView.findViewById(R.id.day4), items.get(4), diff);
            fillForecastDay(4, rootView.findViewById(R.id.day5), items.get(5), diff);
        } else {
            fillForecastDay(1, rootView.findViewById(R.id.day2), null, diff);
            fillForecastDay(2, rootView.findViewById(R.id.day3), null, diff);
            fillForecastDay(3, rootView.findViewById(R.id.day4), null, diff);
            fillForecastDay(4, rootView.findViewById(R.id.day5), null, diff);
        }

        // The overlay is read from a view tag, not by id; when set and visible it leaves with the
        // same animation as hideLoading.
        RelativeLayout loadingLayout = (RelativeLayout) rootView.getTag(R.id.loading);
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_leave_down);
            loadingLayout.startAnimation(anim);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The date comes from the item title as yyyy-MM-dd. With no item, no title or a parse error it
     * is today plus day, e.g. day 3 gives three days from now.
     */
    private void fillForecastDay(int day, View dayForecast, WeatherItem item, int diff) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        GregorianCalendar weatherDate = new GregorianCalendar();
        try {
            if (item != null && item.getTitle() != null) {
                weatherDate.setTime(sdf.parse(item.getTitle()));
            } else {
                weatherDate.add(GregorianCalendar.DAY_OF_MONTH, day);
            }
        } catch (ParseException e) {
            weatherDate.add(GregorianCalendar.DAY_OF_MONTH, day);
            Crashlytics.logException(e);
        }

        // Shows min/max truncated toward zero, e.g. 11.8 and 19.6 show as 11 and 19, each followed
        // by the unit name.
        if (item != null) {
            ((TextView) (dayForecast.findViewById(R.id.temperature))).setText((int)item.getMinTemp(units) + WeatherCodeUtils.getTemperatureUnitName(units, context) + "/" + (int)item.getMaxTemp(units) + WeatherCodeUtils.getTemperatureUnitName(units, context));
        }
        ((TextView) (dayForecast.findViewById(R.id.month_day))).setText(CalendarUtils.INSTANCE.formatMonthDay(weatherDate));
        ((TextView) (dayForecast.findViewById(R.id.week_day))).setText(CalendarUtils.INSTANCE.formatWeekDay(weatherDate, context));
        // Weekend days get the accent colour; others are reset to white because the row views are
        // reused on every redraw.
        if (CalendarUtils.INSTANCE.isWeekend(weatherDate))
            ((TextView) (dayForecast.findViewById(R.id.week_day))).setTextColor(Color.parseColor("#F55600"));
        else
            ((TextView) (dayForecast.findViewById(R.id.week_day))).setTextColor(Color.WHITE);

        if (item != null) {
            ImageView weatherCondition = (ImageView) dayForecast.findViewById(R.id.weather_condition);
            int i = WeatherCodeUtils.getIconResId(item.getId());
            // Resource id 0 means no icon for the code, so the previous image is kept.
            if(i!=0)
                weatherCondition.setImageResource(i);
        }
        {
            ImageView moon = (ImageView) (dayForecast.findViewById(R.id.moon));
            // The moon icon is filled even without an item, from the computed date and the POI
            // location.
            Moon moonData = AstronomyTools.INSTANCE.getMoon(weatherDate);
            moon.setImageResource(WeatherCodeUtils.getSkyIconResId(moonData.getPercent(), moonData.isWaxing(), this.poi.getLocation()));
        }
    }

    /**
     * Entry 0 supplies current condition, average temperature, wind, humidity and pressure; entry
     * 1 supplies the day's high and low.
     */
    @SuppressLint("SetTextI18n")
    private void showToday(List<WeatherItem> items, GregorianCalendar diffDate) {
        {
            String todayCondition = WeatherCodeUtils.getDescription(context, items.get(0).getId());
            TextView tv = (TextView) rootView.findViewById(R.id.todayCondition);
            tv.setText(todayCondition);

            ImageView todayCond = (ImageView) rootView.findViewById(R.id.img_today_condition);
            int i = WeatherCodeUtils.getIconResId(items.get(0).getId());
            if(i!=0)
                todayCond.setImageResource(i);
        }

        {
            // The cast truncates, e.g. 21.9 shows as 21.
            String temp = Integer.toString((int) items.get(0).getAvgTemp(units));
            TextView tv = (TextView) rootView.findViewById(R.id.temperature);
            tv.setText(temp + WeatherCodeUtils.getTemperatureUnitName(units, context));
        }
        {
            String todayHighTemp = Integer.toString((int) items.get(1).getMaxTemp(units));
            TextView tv = (TextView) rootView.findViewById(R.id.todayHighValue);
            tv.setText(" " + todayHighTemp + WeatherCodeUtils.getTemperatureUnitName(units, context));
        }
        {
            String todayLowTemp = Integer.toString((int) items.get(1).getMinTemp(units));
            TextView tv = (TextView) rootView.findViewById(R.id.todayLowValue);
            tv.setText(" " + todayLowTemp + WeatherCodeUtils.getTemperatureUnitName(units, context));
        }
        {
            double windSpeed = items.get(0).getWindSpeed();
            String windDirection = items.get(0).getIconUrl();
            windDirection = localizeWindDirection(windDirection);
            StringBuilder builder = new StringBuilder();
            builder.append(' ').append(windDirection).append(' ');
            // Unit codes 1, 2 and 3 count as imperial; 0 and any other value as metric.
            boolean imperialSystem = (units == 1 || units == 2 || units == 3);
            if (imperialSystem) {
                // Wind speed is taken as km/h. For example, 36 km/h shows as 22 mph (36 ×
                // 0.621371192 = 22.37, rounded) or 10 m/s (36 / 3.6).
                windSpeed = windSpeed * 0.621371192;
                builder.append((int) Math.round(windSpeed));
                builder.append(context.getString(R.string.miles_per_hour));
            } else {
                windSpeed = windSpeed / 3.6;
                builder.append((int) Math.round(windSpeed));
                builder.append(context.getString(R.string.metres_per_second));
            }
            TextView tv = (TextView) rootView.findViewById(R.id.windValue);
            tv.setText(builder.toString());
        }
        {
            String todayHumidity = Integer.toString(items.get(0).getHumidity());
            TextView tv = (TextView) rootView.findViewById(R.id.humidityValue);
            tv.setText(" " + todayHumidity + "%");
        }
        {
            String todayPressure = Integer.toString((int) items.get(0).getPressure());
            TextView tv = (TextView) rootView.findViewById(R.id.pressureValue);
            // The pressure number is the same in both cases; only the unit label changes.
            boolean imperialSystem = (units == 1 || units == 2 || units == 3);
            if (imperialSystem)
                tv.setText(" " + todayPressure + " " + context.getString(R.string.miliBar));
            else {
                tv.setText(" " + todayPressure + " " + context.getString(R.string.hPa));
            }
        }
    }

    private void showSunTimes(GregorianCalendar date) {
        // Rise and set depend on the POI location; a missing time shows as "-" through formatTime.
        CelestialMovements datePP = AstronomyTools.INSTANCE.getSunMovements(date, this.poi.getLocation());
        ((TextView) (rootView.findViewById(R.id.sunriseValue))).setText(formatTime(datePP.getRiseTime(), date));
        ((TextView) (rootView.findViewById(R.id.sunsetValue))).setText(formatTime(datePP.getSetTime(), date));
    }

    private void showMoon(GregorianCalendar date) {
        Moon moon = AstronomyTools.INSTANCE.getMoon(date);
        boolean moonWaxing = moon.isWaxing();
        int moonPosition = moon.getPercent();
        {
            TextView tv = (TextView) rootView.findViewById(R.id.todayMoon);
            tv.setText(WeatherCodeUtils.getMoonPhaseName(moonPosition, moonWaxing, context));
            ImageView todayMoon = (ImageView) rootView.findViewById(R.id.img_moon);
            todayMoon.setImageResource(WeatherCodeUtils.getSkyIconResId(moonPosition, moonWaxing, this.poi.getLocation()));
        }

        final TextView tvMoonAllDay = (TextView) rootView.findViewById(R.id.moon_all_day);
        final View lumi3 = rootView.findViewById(R.id.moonset);
        final TextView tvMoonsetValue = (TextView) rootView.findViewById(R.id.moonsetValue);
        final View lumi5 = rootView.findViewById(R.id.moonrise);
        final TextView tvMoonriseValue = (TextView) rootView.findViewById(R.id.moonriseValue);

        // By default the rise and set rows show and the all-day text is hidden.
        int todayMoonAllDayVisibility = View.GONE;
        int otherTodayMoonElementsVisibility = View.VISIBLE;

        CelestialMovements datePP = AstronomyTools.INSTANCE.getMoonMovements(date, this.poi.getLocation());
        // Only when both times are missing does the all-day text replace the rows. INVISIBLE keeps
        // their space in the layout. If just one time is missing, its row shows "-".
        if (datePP.getRiseTime() == null && datePP.getSetTime() == null) { // it is all day long moon below/up
            if(datePP.isUpAllDay()) {
                todayMoonAllDayVisibility = View.VISIBLE;
                otherTodayMoonElementsVisibility = View.INVISIBLE;
                tvMoonAllDay.setText(context.getString(R.string.moon_up_all_day));
            } else {
                todayMoonAllDayVisibility = View.VISIBLE;
                otherTodayMoonElementsVisibility = View.INVISIBLE;
                tvMoonAllDay.setText(context.getString(R.string.moon_down_all_day));
            }
        } else {
            tvMoonriseValue.setText(formatTime(datePP.getRiseTime(), date));
            tvMoonsetValue.setText(formatTime(datePP.getSetTime(), date));
        }
        tvMoonAllDay.setVisibility(todayMoonAllDayVisibility);
        lumi3.setVisibility(otherTodayMoonElementsVisibility);
        tvMoonsetValue.setVisibility(otherTodayMoonElementsVisibility);
        lumi5.setVisibility(otherTodayMoonElementsVisibility);
        tvMoonriseValue.setVisibility(otherTodayMoonElementsVisibility);

    }
}
