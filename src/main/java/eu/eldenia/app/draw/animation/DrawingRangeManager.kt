/*
 * Splits a signal chain into runs of neighbouring signals that share a kind (none, simple or
 * detailed) and the same characteristic object. It scans from the last index down to 0, so ranges
 * are listed from the end of the chain backwards. Range objects are pooled and reset on each
 * rebuild, so a range fetched earlier holds new bounds after the next rebuild.
 */
package eu.eldenia.app.draw.animation

import com.lanreren.deeper.presentation.SonarDataCharacteristic
import com.lanreren.deeper.presentation.SonarSignal

import eu.eldenia.app.draw.SonarSignalChain

/**
 * Efficient helper for dividing sonar data chain into segments that are either simple or detailed.
 *
 * @see DrawingRange
 */
internal class DrawingRangeManager {
    private val rangeCache: MutableList<DrawingRange> = ArrayList<DrawingRange>()
    private val ranges: MutableList<DrawingRange> = ArrayList<DrawingRange>()

    val rangeCount: Int
        get() = ranges.size

    /**
     * ranges is cleared when rebuild starts, and each obtained range is added at once. So the n-th
     * range of a rebuild reuses rangeCache[n], and the pool only grows.
     */
    private fun obtainRange(): DrawingRange {
        if (rangeCache.size > ranges.size) {
            return rangeCache.get(ranges.size)
        } else {
            val range = DrawingRange()
            rangeCache.add(range)
            return range
        }
    }

    fun rebuild(dataChain: SonarSignalChain) {
        ranges.clear()
        var range: DrawingRange? = null
        var lastCharacteristic: SonarDataCharacteristic? = null
        var lastRangeKind = Int.Companion.MAX_VALUE
        for (i in dataChain.size2() - 1 downTo 0) {
            val signal: SonarSignal? = dataChain.elementAt(i)
            val kind = DrawingRange.Companion.kindOf(signal)
            val characteristic: SonarDataCharacteristic? = DrawingRange.Companion.characteristicOf(signal)
            // Characteristics are compared by identity. The kind goes to setRange as chainOffset,
            // which is where type() reads it.
            if (range != null && lastRangeKind == kind && characteristic === lastCharacteristic) {
                range.extend(i)
            } else {
                range = obtainRange()
                range.setRange(dataChain, kind, i, i)
                ranges.add(range)
                lastRangeKind = kind
                lastCharacteristic = characteristic
            }
        }
    }

    fun update(dataChain: SonarSignalChain) = rebuild(dataChain)

    fun rangeCount() = rangeCount

    fun rangeAt(index: Int) = getRange(index)

    fun getRange(index: Int): DrawingRange {
        return ranges.get(index)
    }
}
