/*
 * Sonar callout handed straight to the listener rather than tracked by time. Equality compares
 * depth with compareTo and the hash uses depth.toBits(), so the two agree: NaN equals NaN, while
 * 0.0 and -0.0 differ. The other fields use the usual 31-multiplier hash.
 */
package eu.eldenia.app.simulation

class SonarCallout(override var time: String = "",
                   override var duration: Int = -1,
                   val depth: Float = 0F,
                   val text: String = ""
) : AbstractCallout() {
    override fun equals(other: Any?): Boolean {
        return if (this === other) true
        else other is SonarCallout
                && time == other.time
                && duration == other.duration
                && depth.compareTo(other.depth) == 0
                && text == other.text
    }

    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + duration
        result = 31 * result + depth.toBits()
        result = 31 * result + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "SonarCallout(time=$time, duration=$duration, depth=$depth, text=$text)"
    }

}
