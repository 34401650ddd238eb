package eu.eldenia.app.util.weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the weather service's forecast (format=json): its current condition and its days.
 */
public final class JsonHelper {

    /** The current condition first, then one item for each day of the forecast. */
    public static class WeatherItemList extends ArrayList<WeatherItem> {
    }

    /**
     * The pages read the current item's weather code from getId(), its 16-point wind direction from getIconUrl()
     * and its pressure (hPa) from getPressure(); a day's weather code is that of its middle hourly entry.
     * Null when the answer holds no forecast.
     */
    public static WeatherItemList parseWeather(String json) {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            JSONObject now = data.getJSONArray("current_condition").getJSONObject(0);
            WeatherItemList items = new WeatherItemList();
            int code = now.getInt("weatherCode");
            double pressure = now.getDouble("pressure");
            items.add(new WeatherItem(code, " ", now.getDouble("temp_C"), now.getDouble("temp_F"),
                    now.getDouble("windspeedKmph"), now.optDouble("winddirDegree", 0), code,
                    now.getString("winddir16Point"), now.getInt("humidity"), pressure, pressure));
            JSONArray days = data.getJSONArray("weather");
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                JSONArray hourly = day.getJSONArray("hourly");
                int dayCode = hourly.getJSONObject(hourly.length() / 2).getInt("weatherCode");
                items.add(new WeatherItem(dayCode, day.getString("date"), day.getDouble("maxtempC"),
                        day.getDouble("mintempC"), day.getDouble("maxtempF"), day.getDouble("mintempF"), 0, 0, dayCode,
                        " ", 0, 0, 0));
            }
            return items;
        } catch (JSONException e) {
            return null;
        }
    }
}
