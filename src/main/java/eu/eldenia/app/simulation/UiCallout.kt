/*
 * UI callout tied to a uiElementId, with settable fields and a no-argument constructor. Equality
 * and hash cover time, duration, text and uiElementId, and a null field hashes as 0. Because the
 * service keys callouts by this hash, no field may change once the callout is applied.
 */
package eu.eldenia.app.simulation

class UiCallout : AbstractCallout() {
    override var time: String = ""
    override var duration: Int = 0
    var text: String? = null
    var uiElementId: String? = null
    override fun equals(other: Any?): Boolean {
        return if (this === other) true
        else other is UiCallout
                && time == other.time
                && duration == other.duration
                && text == other.text
                && uiElementId == other.uiElementId
    }

    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + duration
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (uiElementId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UiCallout(time=$time, duration=$duration, text=$text, uiElementId=$uiElementId)"
    }


}
