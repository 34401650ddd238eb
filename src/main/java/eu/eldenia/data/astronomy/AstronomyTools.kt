package eu.eldenia.data.astronomy

import android.location.Location
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.tan

/**
 * The sun and the moon for a place and a day: rise, set and culminations from their positions (the low-precision
 * formulas of the astronomical almanacs, to a minute or two), the moon's phase, and the fishing estimate of the
 * calendar (solunar periods: the moon's transits, its rise and set, sunrise and sunset, weighed by the phase).
 */
object AstronomyTools {

    private const val SUN_HORIZON = -0.833 // the sun's radius and refraction, degrees
    private const val MOON_HORIZON = 0.125 // the moon's parallax less its radius and refraction
    private const val STEP = 10 * 60000L
    private const val HOUR = 3600000L

    @JvmStatic
    fun getMoon(date: GregorianCalendar): Moon = Moon(JulianDay(date.timeInMillis))

    fun getSunMovements(date: GregorianCalendar, location: Location): CelestialMovements =
        Passage(date, location, SUN_HORIZON) { sun(it) }.movements()

    fun getMoonMovements(date: GregorianCalendar, location: Location): CelestialMovements =
        Passage(date, location, MOON_HORIZON) { moon(it) }.movements()

    /**
     * Fishing rates (0..1) for each hour of the days from start on, one day for each slot of evaluations, which gets
     * the day's rating 1..4 (4 at new and full moon, 1 at the quarters).
     */
    @JvmStatic
    fun estimateFishing(start: GregorianCalendar, location: Location, evaluations: IntArray): Array<DoubleArray> =
        Array(evaluations.size) { i ->
            val day = startOfDay(start).apply { add(Calendar.DAY_OF_YEAR, i) }
            val moon = Passage(day, location, MOON_HORIZON) { moon(it) }
            val sun = Passage(day, location, SUN_HORIZON) { sun(it) }
            val noon = Moon(JulianDay(day.timeInMillis + 12 * HOUR))
            val phase = abs(noon.percent - 50) / 50.0
            evaluations[i] = 1 + (3 * phase).roundToInt()
            DoubleArray(24) { hour ->
                val t = day.timeInMillis + hour * HOUR + HOUR / 2
                val rate = 0.15 + 0.6 * (peak(t, moon.upper, 60) + peak(t, moon.lower, 60)) +
                    0.35 * (peak(t, moon.rise, 30) + peak(t, moon.set, 30)) +
                    0.25 * (peak(t, sun.rise, 60) + peak(t, sun.set, 60))
                min(1.0, rate * (0.6 + 0.4 * phase))
            }
        }

    private fun peak(time: Long, center: Long?, minutes: Int): Double {
        if (center == null) return 0.0
        val x = (time - center) / (minutes * 60000.0)
        return exp(-x * x)
    }

    private fun startOfDay(date: GregorianCalendar): GregorianCalendar = (date.clone() as GregorianCalendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /** A body through one local day: the times (ms) it rises, sets and crosses the meridian above and below. */
    private class Passage(date: GregorianCalendar, location: Location, horizon: Double, body: (Double) -> DoubleArray) {
        var rise: Long? = null
        var set: Long? = null
        var upper: Long? = null
        var lower: Long? = null
        private val upAllDay: Boolean
        private val zone: TimeZone = date.timeZone

        init {
            val day = startOfDay(date)
            var t = day.timeInMillis
            day.add(Calendar.DAY_OF_YEAR, 1)
            val end = day.timeInMillis
            var last = position(t, location, body)
            upAllDay = last[0] > horizon
            while (t < end) {
                val next = min(t + STEP, end)
                val now = position(next, location, body)
                val a0 = last[0] - horizon
                val a1 = now[0] - horizon
                if (rise == null && a0 <= 0 && a1 > 0) rise = t + ((next - t) * a0 / (a0 - a1)).toLong()
                if (set == null && a0 > 0 && a1 <= 0) set = t + ((next - t) * a0 / (a0 - a1)).toLong()
                if (upper == null && last[1] < 0 && now[1] >= 0 && now[1] < 90) {
                    upper = t + ((next - t) * -last[1] / (now[1] - last[1])).toLong()
                }
                if (lower == null && last[1] > 90 && now[1] < -90) {
                    lower = t + ((next - t) * (180 - last[1]) / (360 + now[1] - last[1])).toLong()
                }
                last = now
                t = next
            }
        }

        fun movements(): CelestialMovements =
            if (rise == null && set == null) CelestialMovements.createWithFlag(upAllDay)
            else CelestialMovements.createWithTimes(local(rise), local(set), local(upper), local(lower))

        private fun local(time: Long?): LocalTime? = time?.let {
            val c = GregorianCalendar(zone)
            c.timeInMillis = it
            LocalTime.offsetBy(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0)
        }
    }

    /** Altitude above the horizon and hour angle (-180..180), in degrees. */
    private fun position(time: Long, location: Location, body: (Double) -> DoubleArray): DoubleArray {
        val d = JulianDay(time).value() - 2451545.0
        val (ra, dec) = body(d)
        val hourAngle = ((280.46061837 + 360.98564736629 * d + location.longitude - ra) % 360 + 540) % 360 - 180
        val lat = Math.toRadians(location.latitude)
        val sinAltitude = sin(lat) * sin(Math.toRadians(dec)) + cos(lat) * cos(Math.toRadians(dec)) * cos(Math.toRadians(hourAngle))
        return doubleArrayOf(Math.toDegrees(asin(sinAltitude)), hourAngle)
    }

    /** Right ascension and declination of the sun, d days after J2000.0. */
    private fun sun(d: Double): DoubleArray {
        val g = Math.toRadians(357.529 + 0.98560028 * d)
        return equatorial(280.459 + 0.98564736 * d + 1.915 * sin(g) + 0.020 * sin(2 * g), 0.0, d)
    }

    /** Right ascension and declination of the moon (geocentric; its parallax is in MOON_HORIZON). */
    private fun moon(d: Double): DoubleArray {
        val t = d / 36525
        val longitude = 218.32 + 481267.881 * t + 6.29 * sinDeg(135.0 + 477198.87 * t) -
            1.27 * sinDeg(259.3 - 413335.36 * t) + 0.66 * sinDeg(235.7 + 890534.22 * t) +
            0.21 * sinDeg(269.9 + 954397.74 * t) - 0.19 * sinDeg(357.5 + 35999.05 * t) - 0.11 * sinDeg(186.5 + 966404.03 * t)
        val latitude = 5.13 * sinDeg(93.3 + 483202.02 * t) + 0.28 * sinDeg(228.2 + 960400.89 * t) -
            0.28 * sinDeg(318.3 + 6003.15 * t) - 0.17 * sinDeg(217.6 - 407332.21 * t)
        return equatorial(longitude, latitude, d)
    }

    /** Ecliptic longitude and latitude (degrees) to right ascension and declination (degrees). */
    private fun equatorial(longitude: Double, latitude: Double, d: Double): DoubleArray {
        val e = Math.toRadians(23.439 - 0.00000036 * d)
        val l = Math.toRadians(longitude)
        val b = Math.toRadians(latitude)
        val ra = atan2(sin(l) * cos(e) - tan(b) * sin(e), cos(l))
        val dec = asin(sin(b) * cos(e) + cos(b) * sin(e) * sin(l))
        return doubleArrayOf(Math.toDegrees(ra), Math.toDegrees(dec))
    }

    private fun sinDeg(degrees: Double) = sin(Math.toRadians(degrees))
}
