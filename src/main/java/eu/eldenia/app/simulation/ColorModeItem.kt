/*
 * A simulation event that switches the color mode. It is compared and hashed by time, duration and
 * mode, so equal items match inside lists and sets.
 */
package eu.eldenia.app.simulation

/**
 * With the defaults of an empty time and a duration of -1, the item's endTimeMillis is -1.
 */
class ColorModeItem(override var time: String = "",
                    override var duration: Int = -1,
                    val mode: String = "CLASSIC") : AbstractCallout() {
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is ColorModeItem -> false
            else -> {
                time == other.time && duration == other.duration &&
                        mode == other.mode
            }
        }
    }

    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + duration
        result = 31 * result + mode.hashCode()
        return result
    }

    override fun toString(): String {
        return "ColorModeItem(time=$time, duration=$duration, mode=$mode)"
    }
}
