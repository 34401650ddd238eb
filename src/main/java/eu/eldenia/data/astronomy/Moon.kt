package eu.eldenia.data.astronomy

import kotlin.math.cos
import kotlin.math.sin

/**
 * Simplistic calculation of the moon cycle.
 */
class Moon(julianDay: JulianDay = JulianDay()) {

  private val centuries = (julianDay.value() - 2451545.0) / 36525.0

  private val longitude: Double = moonLongitude(centuries)

  val isWaxing: Boolean
    get() = isWaxing(longitude)

  val percent: Int
    get() = illuminationPercent(longitude)

  companion object {

    /**
     * Calculates if the moon is waxing or waning.
     *
     * @param longitude The longitude of the moon.
     * @return `true` if the moon is waxing at this position.
     */
    fun isWaxing(longitude: Double): Boolean {

      val y = sinDeg(longitude)
      if (y < 0) return true
      else if (y > 0) return false

      val x = cosDeg(longitude)
      return x > 0
    }

    /**
     * Calculates the fraction of the moon that is already illuminated.
     *
     * @see illuminationPercent
     */
    fun illumination(longitude: Double): Double {
      return (1 + cosDeg(longitude)) * 0.5
    }

    /**
     * Calculates the percent of the moon that is already illuminated.
     *
     * @see illumination
     */
    fun illuminationPercent(longitude: Double): Int {
      return Math.round(illumination(longitude) * 100).toInt()
    }

    private fun sinDeg(longitude: Double): Double {
      return sin(Math.toRadians(longitude))
    }

    private fun cosDeg(longitude: Double): Double {
      return cos(Math.toRadians(longitude))
    }

    fun moonLongitude(julianCenturiesAfterJ2000: Double): Double {

      val d = meanElongation(julianCenturiesAfterJ2000)
      val m = sunAnomaly(julianCenturiesAfterJ2000)
      val mm = moonAnomaly(julianCenturiesAfterJ2000)

      var moonLongitude =
        180.0 - d - 6.289 * sinDeg(mm) + 2.1 * sinDeg(m) - 1.274 * sinDeg(2 * d - mm)
      moonLongitude =
        moonLongitude - 0.658 * sinDeg(2 * d) - 0.214 * sinDeg(2 * mm) - 0.11 * sinDeg(d)

      return moonLongitude
    }

    fun meanElongation(julianCenturiesAfterJ2000: Double): Double {
      val T = julianCenturiesAfterJ2000
      return (297.8501921
        + (445267.1114034
        + (-0.0018819
        + (1.0 / 545868 - T / 113065000) * T) * T) * T)
    }

    fun sunAnomaly(julianCenturiesAfterJ2000: Double): Double {
      val T = julianCenturiesAfterJ2000
      return 357.5291092 + (35999.0502909 + (-0.0001536 + T / 24490000) * T) * T
    }

    fun moonAnomaly(julianCenturiesAfterJ2000: Double): Double {
      val T = julianCenturiesAfterJ2000
      return (134.9633964
        + (477198.8675055
        + (0.0087414
        + (1.0 / 69699 - T / 14712000) * T) * T) * T)
    }
  }
}
