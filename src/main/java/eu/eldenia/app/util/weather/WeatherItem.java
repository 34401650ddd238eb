/*
 * Holds one weather reading in one of two shapes chosen by constructor: a subtitle with average
 * temperatures, or a title with maximum and minimum temperatures, with the other shape's fields
 * set to a single space or 0. Each temperature is stored in Celsius and Fahrenheit, and the
 * getters pick one by a unit-system number. writeToParcel and the private Parcel constructor must
 * handle the fields in one shared order, and CREATOR connects that constructor to Android's
 * Parcelable mechanism.
 */
package eu.eldenia.app.util.weather;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherItem implements Parcelable {

    private int id;
    private String title;
    private String subtitle;

    /**
     * Both scales come from the constructor arguments; nothing here converts between them.
     */
    private double maxTempC;
    private double minTempC;
    private double maxTempF;
    private double minTempF;
    private double avgTempC;
    private double avgTempF;

    private double windSpeed;
    private double windDirection;
    private int weatherCode;
    private String iconUrl;
    private int humidity;
    private double pressure;
    private double precipitation;

    /**
     * Average form: title becomes a single space and all max/min values 0, so getMaxTemp and
     * getMinTemp return 0 for such an item.
     */
    public WeatherItem(int id, String subtitle, double avgTempC, double avgTempF, double windSpeed, double windDirection,
                       int weatherCode, String iconUrl, int humidity, double pressure, double precipitation) {
        this.id = id;
        this.title = " ";
        this.subtitle = subtitle;
        this.avgTempC = avgTempC;
        this.avgTempF = avgTempF;
        this.windSpeed = windSpeed;
        this.windDirection = windDirection;
        this.weatherCode = weatherCode;
        this.iconUrl = iconUrl;
        this.humidity = humidity;
        this.pressure = pressure;
        this.precipitation = precipitation;
        this.maxTempC = 0;
        this.maxTempF = 0;
        this.minTempC = 0;
        this.minTempF = 0;
    }

    /**
     * Max/min form: subtitle becomes a single space and averages 0. Temperature arguments come as
     * max C, min C, max F, min F.
     */
    public WeatherItem(int id, String title, double maxTempC, double minTempC, double maxTempF, double minTempF, double windSpeed,
                       double windDirection, int weatherCode, String iconUrl, int humidity, double pressure,
                       double precipitation) {
        this.id = id;
        this.subtitle = " ";
        this.title = title;
        this.maxTempC = maxTempC;
        this.maxTempF = maxTempF;
        this.minTempC = minTempC;
        this.minTempF = minTempF;
        this.windSpeed = windSpeed;
        this.windDirection = windDirection;
        this.weatherCode = weatherCode;
        this.iconUrl = iconUrl;
        this.humidity = humidity;
        this.pressure = pressure;
        this.precipitation = precipitation;
        this.avgTempC = 0;
        this.avgTempF = 0;
    }


    /**
     * Reads in exactly the order writeToParcel writes; adding, removing or reordering a field on
     * only one side shifts every later value and misreads it.
     */
    private WeatherItem(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.maxTempC = in.readDouble();
        this.minTempC = in.readDouble();
        this.maxTempF = in.readDouble();
        this.minTempF = in.readDouble();
        this.avgTempC = in.readDouble();
        this.avgTempF = in.readDouble();
        this.windSpeed = in.readDouble();
        this.windDirection = in.readDouble();
        this.weatherCode = in.readInt();
        this.iconUrl = in.readString();
        this.humidity = in.readInt();
        this.pressure = in.readDouble();
        this.precipitation = in.readDouble();
    }

    @Override
    public int describeContents() {
        // 0 because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields of the unused shape are written too, so an item of either shape round-trips
        // unchanged, including the single-space string.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeDouble(this.maxTempC);
        dest.writeDouble(this.minTempC);
        dest.writeDouble(this.maxTempF);
        dest.writeDouble(this.minTempF);
        dest.writeDouble(this.avgTempC);
        dest.writeDouble(this.avgTempF);
        dest.writeDouble(this.windSpeed);
        dest.writeDouble(this.windDirection);
        dest.writeInt(this.weatherCode);
        dest.writeString(this.iconUrl);
        dest.writeInt(this.humidity);
        dest.writeDouble(this.pressure);
        dest.writeDouble(this.precipitation);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public double getMaxTemp(int unitSystem) {
        // Unit systems 1 and 2 select Fahrenheit; 0, 3 and any other number select Celsius, e.g.
        // getMaxTemp(5) returns maxTempC.
        switch (unitSystem) {
            case 0:
            case 3:
                return maxTempC;
            case 1:
                return maxTempF;
            case 2:
                return maxTempF;
            default:
                return maxTempC;
        }
    }

    public double getMinTemp(int unitSystem) {
        // Same unit-system rule as getMaxTemp.
        switch (unitSystem) {
            case 0:
            case 3:
                return minTempC;
            case 1:
                return minTempF;
            case 2:
                return minTempF;
            default:
                return minTempC;
        }
    }

    public double getAvgTemp(int unitSystem) {
        // Same rule again; for a max/min item both averages are 0.
        switch (unitSystem) {
            case 0:
            case 3:
                return avgTempC;
            case 1:
                return avgTempF;
            case 2:
                return avgTempF;
            default:
                return avgTempC;
        }
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getPrecipitation() {
        return precipitation;
    }

    /**
     * A raw Creator: its Object-typed overrides forward to the typed helpers below. Because the
     * Parcel constructor is private, this is the only way code outside the class can rebuild an
     * item from a Parcel.
     */
    public static final Creator<WeatherItem> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return parseItem(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newItemArray(size);
        }

        public WeatherItem parseItem(Parcel parcel) {
            return new WeatherItem(parcel);
        }

        public WeatherItem[] newItemArray(int size) {
            // Elements start as null.
            return new WeatherItem[size];
        }
    };
}
