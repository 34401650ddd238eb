package eu.eldenia.app.draw.animation

import com.lanreren.deeper.presentation.SonarDataCharacteristic
import com.lanreren.deeper.presentation.SonarSignal

import eu.eldenia.app.draw.SonarSignalChain
import eu.eldenia.app.draw.util.Subsequence

import kotlin.math.max
import kotlin.math.min

/**
 * Segment of a sonar signal chain whose elements are either simple or detailed.
 *
 * Simple signal does not contain detailed data, that is to say it has null detailedData property. Detailed signal
 * has non-null detailedData property.
 *
 * This segment is mutable one, in order to facilitate efficient allocation strategy.
 *
 */
internal class DrawingRange : Sequence<SonarSignal> {

    var from: Int = 1
        private set
    var to: Int = 0
        private set
    private var chain: SonarSignalChain? = null

    var chainOffset: Int = 0
        private set

    fun setRange(dataChain: SonarSignalChain, chainOffset: Int, start: Int, end: Int) {
        this.chain = dataChain
        this.chainOffset = chainOffset
        from = min(start, end)
        to = max(start, end)
    }

    fun extend(index: Int) {
        if (from > to) {
            from = index
            to = index
        } else if (index < from) {
            from = index
        } else if (index > to) {
            to = index
        }
    }

    fun startIndex() = from

    fun endIndex() = to

    fun length() = size2()

    // the kind of the range (simpleKind, detailedKind, noneKind) is kept in chainOffset
    fun type() = chainOffset

    fun asSequence(): Sequence<SonarSignal> = this

    override fun size2(): Int {
        return to - from + 1
    }

    override operator fun get(index: Int): SonarSignal {
        return getSignal(index)
    }

    fun getSignal(i: Int): SonarSignal {
        return chain!!.elementAt(from + i)
    }

    val signals: Array<SonarSignal?>
        get() = chain!!.toArray()

    override fun iterator(): Iterator<SonarSignal> {
        return Subsequence.Iterator(chain!!, from, to)
    }

    companion object {
        val simpleKind: Int = 0
        val detailedKind: Int = 1
        val noneKind: Int = 2
        val TYPE_SIGNAL = simpleKind
        val TYPE_RAW = detailedKind
        val TYPE_EMPTY = noneKind

        /**
         * Returns data kind of a signal.
         *
         * @see .getSimpleKind
         * @see .getDetailedKind
         *
         * @see .getNoneKind
         * @see .kindOf
         */
        fun kindOf(signal: SonarSignal?): Int {
            return if (signal == null) noneKind else (if (signal.getDetailedData() == null) simpleKind else detailedKind)
        }

        fun characteristicOf(signal: SonarSignal?): SonarDataCharacteristic? {
            return signal?.source
        }
    }
}
