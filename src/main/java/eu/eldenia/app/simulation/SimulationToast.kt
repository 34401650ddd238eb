/*
 * Toast callout whose equality and hash cover time, duration and text. The service keys callouts
 * by this hash, so two toasts with the same fields count as one, and changing time or duration
 * after loading breaks lookup.
 */
package eu.eldenia.app.simulation

class SimulationToast(override var time: String = "",
                      override var duration: Int = -1,
                      val text: String = ""
) : AbstractCallout() {
    override fun equals(other: Any?): Boolean {
        return if (this === other) true
        else other is SimulationToast
                && time == other.time
                && duration == other.duration
                && text == other.text
    }

    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + duration
        result = 31 * result + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "SimulationToast(time=$time, duration=$duration, text=$text)"
    }

}
