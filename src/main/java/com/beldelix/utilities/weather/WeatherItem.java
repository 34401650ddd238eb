/*
 * Holds one forecast entry and carries it between Android components as a Parcelable. Two
 * constructors build two kinds of entry: a daily one with a date and temperature and wind ranges,
 * and a part-of-day one with a time and a precipitation range. Fields the chosen kind does not use
 * are set to a single space or 0. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them, and CREATOR routes Android's unparceling through it. The At getters
 * pick the minimum or maximum of a range from a day-part index.
 */
package com.beldelix.utilities.weather;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherItem implements Parcelable {

    private String date;

    private String time;

    private double minTemperature;

    private double maxTemperature;

    private double minWindSpeed;

    private double maxWindSpeed;

    private double minPrecipitation;

    private double maxPrecipitation;

    private double uvIndex;

    private double humidity;

    private int windDegree;

    private String description;

    private int weatherCode;

    private double cloudCover;

    private double visibility;

    private int dayIndex;

    /**
     * Argument order differs from field order: min temperature and min wind speed come before max
     * temperature and max wind speed, and since all are doubles, swapping positions silently mixes
     * the ranges. Time becomes a single space and precipitation 0, so getPrecipitationAt returns 0
     * for every index on such an item.
     */
    public WeatherItem(int dayIndex, String date, double minTemperature, double minWindSpeed, double maxTemperature, double maxWindSpeed,
                       double uvIndex, double humidity, int windDegree, String description, int weatherCode, double cloudCover, double visibility) {
        this.dayIndex = dayIndex;
        this.time = " ";
        this.date = date;
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
        this.minWindSpeed = minWindSpeed;
        this.maxWindSpeed = maxWindSpeed;
        this.uvIndex = uvIndex;
        this.humidity = humidity;
        this.windDegree = windDegree;
        this.description = description;
        this.weatherCode = weatherCode;
        this.cloudCover = cloudCover;
        this.visibility = visibility;
        minPrecipitation = 0;
        maxPrecipitation = 0;
    }

    /**
     * Date becomes a single space and temperature and wind speed become 0, so getTemperatureAt and
     * getWindSpeedAt return 0 for any index on a part-of-day item.
     */
    public WeatherItem(int dayIndex, String time, double minPrecipitation, double maxPrecipitation, double uvIndex,
                       double humidity, int windDegree, String description, int weatherCode, double cloudCover, double visibility) {
        this.dayIndex = dayIndex;
        this.date = " ";
        this.time = time;
        this.minPrecipitation = minPrecipitation;
        this.maxPrecipitation = maxPrecipitation;
        this.uvIndex = uvIndex;
        this.humidity = humidity;
        this.windDegree = windDegree;
        this.description = description;
        this.weatherCode = weatherCode;
        this.cloudCover = cloudCover;
        this.visibility = visibility;
        minTemperature = 0;
        maxTemperature = 0;
        minWindSpeed = 0;
        maxWindSpeed = 0;
    }

    /**
     * Reads must follow writeToParcel step for step, one read per write with the same type; a new
     * field has to be added at the same position in both, or every later value shifts.
     */
    WeatherItem(Parcel source) {
        dayIndex = source.readInt();
        date = source.readString();
        time = source.readString();
        minTemperature = source.readDouble();
        minWindSpeed = source.readDouble();
        maxTemperature = source.readDouble();
        maxWindSpeed = source.readDouble();
        minPrecipitation = source.readDouble();
        maxPrecipitation = source.readDouble();
        uvIndex = source.readDouble();
        humidity = source.readDouble();
        windDegree = source.readInt();
        description = source.readString();
        weatherCode = source.readInt();
        cloudCover = source.readDouble();
        visibility = source.readDouble();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dayIndex);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeDouble(minTemperature);
        dest.writeDouble(minWindSpeed);
        dest.writeDouble(maxTemperature);
        dest.writeDouble(maxWindSpeed);
        dest.writeDouble(minPrecipitation);
        dest.writeDouble(maxPrecipitation);
        dest.writeDouble(uvIndex);
        dest.writeDouble(humidity);
        dest.writeInt(windDegree);
        dest.writeString(description);
        dest.writeInt(weatherCode);
        dest.writeDouble(cloudCover);
        dest.writeDouble(visibility);
    }

    /**
     * Android looks up this field by name to rebuild items from a Parcel; both overrides delegate
     * to the helper methods below.
     */
    public static final Parcelable.Creator<WeatherItem> CREATOR = new Parcelable.Creator<WeatherItem>() {
        @Override
        public WeatherItem createFromParcel(Parcel source) {
            return createItem(source);
        }

        @Override
        public WeatherItem[] newArray(int size) {
            return newItemArray(size);
        }

        public WeatherItem createItem(Parcel source) {
            return new WeatherItem(source);
        }

        public WeatherItem[] newItemArray(int size) {
            return new WeatherItem[size];
        }
    };

    public int getDayIndex() {
        return dayIndex;
    }

    /**
     * dayIndex is the only field with a setter; every other field is fixed after construction.
     */
    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public String getDate() {
        return date;
    }

    // Day part indexes 1 and 2 select the maximum value, all others the minimum.
    public double getTemperatureAt(int dayPartIndex) {
        switch (dayPartIndex) {
            case 0:
                return minTemperature;
            case 1:
                return maxTemperature;
            case 2:
                return maxTemperature;
            case 3:
                return minTemperature;
            default:
                return minTemperature;
        }
    }

    /**
     * Same mapping as the temperature getter: for example getWindSpeedAt(2) returns maxWindSpeed,
     * while an unlisted index such as 7 or -1 falls to the default and returns minWindSpeed.
     */
    public double getWindSpeedAt(int dayPartIndex) {
        switch (dayPartIndex) {
            case 0:
                return minWindSpeed;
            case 1:
                return maxWindSpeed;
            case 2:
                return maxWindSpeed;
            case 3:
                return minWindSpeed;
            default:
                return minWindSpeed;
        }
    }

    /**
     * Index 1 or 2 gives maxPrecipitation and any other index the minimum; on a daily item both
     * are 0.
     */
    public double getPrecipitationAt(int dayPartIndex) {
        switch (dayPartIndex) {
            case 0:
                return minPrecipitation;
            case 1:
                return maxPrecipitation;
            case 2:
                return maxPrecipitation;
            case 3:
                return minPrecipitation;
            default:
                return minPrecipitation;
        }
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public String getDescription() {
        return description;
    }

    public int getWeatherCode() {
        return weatherCode;
    }

    public double getVisibility() {
        return visibility;
    }
}
