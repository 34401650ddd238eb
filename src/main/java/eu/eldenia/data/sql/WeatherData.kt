/*
 * Holds one weather record of seventeen values and passes it through a Parcel. Numbers are written
 * as ints or floats, and the five calendars (date, moon and sun times) are flattened to epoch
 * milliseconds. The private constructor reads values back in exactly the order writeToParcel
 * writes them, which also follows the public constructor's parameter order. Adding or moving a
 * field therefore means changing all three places together.
 */
package eu.eldenia.data.sql

import android.os.Parcel
import android.os.Parcelable
import java.util.GregorianCalendar

class WeatherData : Parcelable {

    val conditionCode: Int
    val temperatureDay: Float
    val temperatureNight: Float
    val date: GregorianCalendar
    val pressure: Float
    val humidity: Float
    val windSpeed: Float
    val windBearing: Float
    val precipitation: Float
    val uvIndex: Int
    val moonRise: GregorianCalendar
    val moonSet: GregorianCalendar
    val cloudCover: Float
    val sunRise: GregorianCalendar
    val sunSet: GregorianCalendar
    val weatherSymbol: Int
    val dewPoint: Float

    private constructor(parcel: Parcel) {
        conditionCode = parcel.readInt()
        temperatureDay = parcel.readFloat()
        temperatureNight = parcel.readFloat()
        date = GregorianCalendar()
        // Each calendar is rebuilt as a new GregorianCalendar in the default time zone and then
        // set to the stored instant, so the original zone is not kept.
        date.timeInMillis = parcel.readLong()
        pressure = parcel.readFloat()
        humidity = parcel.readFloat()
        windSpeed = parcel.readFloat()
        windBearing = parcel.readFloat()
        precipitation = parcel.readFloat()
        uvIndex = parcel.readInt()
        moonRise = GregorianCalendar()
        moonRise.timeInMillis = parcel.readLong()
        moonSet = GregorianCalendar()
        moonSet.timeInMillis = parcel.readLong()
        cloudCover = parcel.readFloat()
        sunRise = GregorianCalendar()
        sunRise.timeInMillis = parcel.readLong()
        sunSet = GregorianCalendar()
        sunSet.timeInMillis = parcel.readLong()
        weatherSymbol = parcel.readInt()
        dewPoint = parcel.readFloat()
    }

    /**
     * Calendars are kept as the references passed in, so a caller that later changes one of those
     * calendars also changes this record.
     */
    constructor(conditionCode: Int, temperatureDay: Float, temperatureNight: Float,
                date: GregorianCalendar, pressure: Float, humidity: Float,
                windSpeed: Float, windBearing: Float, precipitation: Float,
                uvIndex: Int, moonRise: GregorianCalendar, moonSet: GregorianCalendar,
                cloudCover: Float, sunRise: GregorianCalendar, sunSet: GregorianCalendar,
                weatherSymbol: Int, dewPoint: Float) {
        this.conditionCode = conditionCode
        this.temperatureDay = temperatureDay
        this.temperatureNight = temperatureNight
        this.date = date
        this.pressure = pressure
        this.humidity = humidity
        this.windSpeed = windSpeed
        this.windBearing = windBearing
        this.precipitation = precipitation
        this.uvIndex = uvIndex
        this.moonRise = moonRise
        this.moonSet = moonSet
        this.cloudCover = cloudCover
        this.sunRise = sunRise
        this.sunSet = sunSet
        this.weatherSymbol = weatherSymbol
        this.dewPoint = dewPoint
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reading must mirror this sequence: one int, two floats, one long, five floats, one int, two
     * longs, one float, two longs, one int and one float.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(conditionCode)
        dest.writeFloat(temperatureDay)
        dest.writeFloat(temperatureNight)
        // Parcel reads are positional, so swapping any two writes here without swapping the
        // matching reads shifts every later value.
        dest.writeLong(date.timeInMillis)
        dest.writeFloat(pressure)
        dest.writeFloat(humidity)
        dest.writeFloat(windSpeed)
        dest.writeFloat(windBearing)
        dest.writeFloat(precipitation)
        dest.writeInt(uvIndex)
        dest.writeLong(moonRise.timeInMillis)
        dest.writeLong(moonSet.timeInMillis)
        dest.writeFloat(cloudCover)
        dest.writeLong(sunRise.timeInMillis)
        dest.writeLong(sunSet.timeInMillis)
        dest.writeInt(weatherSymbol)
        dest.writeFloat(dewPoint)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeatherData> = object : Parcelable.Creator<WeatherData> {
            // Used by Parcel readers such as readParcelable in NoteEntry to rebuild the record
            // through the private constructor.
            override fun createFromParcel(parcel: Parcel): WeatherData {
                return WeatherData(parcel)
            }

            override fun newArray(size: Int): Array<WeatherData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
