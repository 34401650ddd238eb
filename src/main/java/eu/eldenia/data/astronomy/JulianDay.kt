package eu.eldenia.data.astronomy

/**
 * Julian day number of a moment (now by default).
 */
class JulianDay(private val timeMillis: Long = System.currentTimeMillis()) {

  fun value(): Double = timeMillis / 86400000.0 + 2440587.5
}
