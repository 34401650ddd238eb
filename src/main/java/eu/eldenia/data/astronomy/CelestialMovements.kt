package eu.eldenia.data.astronomy

class CelestialMovements private constructor(
    private val isAllDay: Boolean = false,
    val riseTime: LocalTime? = null,
    val setTime: LocalTime? = null,
    val noonTime: LocalTime? = null, // culmination time on the highest altitude, may be in the night
    val midnightTime: LocalTime? = null, // culmination time on the lowest altitude,
) {
    val isUnavailable: Boolean = false

    // with no rise and no set: up (true) or down (false) all day
    fun isUpAllDay(): Boolean = isAllDay

    companion object {
        fun createWithTimes(
            riseTime: LocalTime?,
            setTime: LocalTime?,
            noonTime: LocalTime? = null,
            midnightTime: LocalTime? = null
        ): CelestialMovements =
            CelestialMovements(false, riseTime, setTime, noonTime, midnightTime)

        fun createWithFlag(isAllDay: Boolean, riseTime: LocalTime? = null, setTime: LocalTime? = null): CelestialMovements =
            CelestialMovements(isAllDay, riseTime, setTime)
    }
}
