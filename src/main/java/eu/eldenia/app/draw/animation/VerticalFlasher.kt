/*
 * Draws one sonar signal as a filled shape, mirrored around a vertical centre line, whose
 * horizontal spread is the echo strength at each depth row. draw halves the signal's bytes, then
 * thresholds each sample against a sensitivity taken from preferences plus a rising phase term.
 * drawWave traces the right edge downward while storing each offset, then walks the offsets back
 * upward to form the left edge. path, offsets and phaseTable are reused across calls, so each draw
 * rebuilds the path from scratch.
 */
package eu.eldenia.app.draw.animation

import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.lanreren.deeper.presentation.SonarDataCharacteristic
import com.lanreren.deeper.presentation.SonarSignal
import eu.eldenia.app.draw.util.FloatList
import eu.eldenia.app.model.SettingsConstants

class VerticalFlasher(
    width: Int,
    height: Int,
    _prefs: SharedPreferences
) {

    private val prefs: SharedPreferences = _prefs

    private var width2: Int = width

    private var height2: Int = height

    private val path = Path()
    private val offsets = FloatList(1024)
    private val phaseTable = FloatList(1024)
    private val paint = Paint()

    init {
        path.rewind()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.color = Color.rgb(244, 244, 244)
    }

    val width: Int get() = width2
    val height: Int get() = height2

    fun setSize(width: Int, height: Int) {
        width2 = width
        height2 = height
    }

    fun draw(
        sensitivity: Int,
        canvas: Canvas,
        x: Int,
        y: Int,
        signal: SonarSignal,
        from: Float,
        to: Float
    ) {
        // Pixels per sample row: a height of 600 with from 10 and to 40 gives 20.
        val scaleY = height2.toFloat() / (to - from)
        val x0 = x.toFloat() + width2 * 0.5f
        // A larger stored preference lowers sens and lets weaker echoes through.
        val sens = SettingsConstants.maxValue - prefs.getInt(
            SettingsConstants.sensitivityKey,
            SettingsConstants.getSizeForMode(sensitivity)
        )
        val detailedData = signal.detailedData
        val limitedRange = signal.source == SonarDataCharacteristic.limitedRange
        // Sample index from which the phase threshold is no longer added. Limited-range signals
        // use the full array length, and their threshold is 0 anyway.
        val depth = if (limitedRange) detailedData.size else Math.round(signal.depth / signal.source.depthScale)
        drawWave(
            x0,
            y,
            scaleY,
            downsample(detailedData),
            sens,
            depth,
            limitedRange,
            from
        )
        canvas.drawPath(path, paint)
    }

    /**
     * Extends the cache lazily up to index i. Entry j is π(1 + 0.0048j), so index 100 gives about
     * 4.65.
     */
    private fun getPhase(i: Int): Float {
        val max = phaseTable.size()
        if (max <= i) {
            for (j in max..i) {
                phaseTable.add(
                    (Math.PI + Math.PI * j * .0048).toFloat()
                )
            }
        }
        return phaseTable.array()!![i]
    }

    private fun thresholdSample(
        sample: Byte,
        index: Int,
        sens: Int,
        filtered: Int,
        limitedRange: Boolean
    ): Int {
        val s = sample.toInt() and 0xFF
        val threshold =
            if (limitedRange || index >= filtered) 0f else getPhase(index)
        // Bytes are read as unsigned. Anything below the cutoff becomes 0, and stronger values
        // pass through unchanged.
        return if (s < sens + threshold) 0 else s
    }

    private fun interpolateSample(
        sourceData: ByteArray,
        index: Int,
        sens: Int,
        filtered: Int,
        limitedRange: Boolean,
        tween: Float
    ): Float {
        val p1 = thresholdSample(sourceData[index], index, sens, filtered, limitedRange).toFloat()
        val p2 =
            thresholdSample(sourceData[index + 1], index + 1, sens, filtered, limitedRange).toFloat()
        // Blends linearly between the samples at index and index + 1, so index + 1 must be in
        // range.
        return p1 + (p2 - p1) * tween
    }

    private fun downsample(sourceData: ByteArray): ByteArray {
        // Averages byte pairs as unsigned values, so [10, 20, 255, 1] gives [15, 128]; an odd last
        // byte is dropped.
        val targetData = ByteArray(sourceData.size / 2)
        var i = 0
        var j = 0
        while (i < sourceData.size) {
            val p1 = sourceData[i]
            if (i + 1 < sourceData.size) {
                val p2 = sourceData[i + 1]
                targetData[j] = (((p1.toInt() and 0xFF) + (p2.toInt() and 0xFF)) / 2).toByte()
            }
            i += 2
            j++
        }
        return targetData
    }

    private fun drawWave(
        x: Float,
        y: Int,
        scaleY: Float,
        sourceData: ByteArray,
        sens: Int,
        filtered: Int,
        limitedRange: Boolean,
        yFrom: Float
    ) {
        path.rewind()
        offsets.clear()

        val y2 = (y + height2).toFloat()
        var py = y.toFloat()
        path.moveTo(x, py)
        val sampleCount = sourceData.size
        val contentWidth2 = width2 * 0.5f

        // A full-scale value of 255 reaches exactly half the width from the centre.
        val scaleX = contentWidth2 / 255
        // yFrom2 is the first whole sample row, clamped at 0; diff is the fraction of that row cut
        // off at the top.
        val yFrom2 = Math.max(0, Math.floor(yFrom.toDouble()).toInt())
        val diff = yFrom - yFrom2
        var prewave = 0f
        var hasPrewave = false

        var i = yFrom2
        i += 1
        // If no sample lies past yFrom2, the path holds only the moveTo and the fill is empty.
        if (i >= sampleCount) {
            return
        }
        // A cut-off row taller than one pixel gets an interpolated pre-wave. For example, from 3.4
        // with scaleY 10 gives diff 0.4, which spans 4 px. Samples 3 and 4 are blended at 0.4, and
        // py advances 6 px before sample 4 is drawn.
        if (diff * scaleY > 1) {
            prewave = interpolateSample(sourceData, i - 1, sens, filtered, limitedRange, diff) * scaleX
            path.lineTo(x + prewave, py)
            py += ((1f - diff) * scaleY)
            hasPrewave = true
        } else {
            // Otherwise drawing starts at yFrom2 itself, with no partial row.
            i--
        }

        while (py < y2 && i < sampleCount) {
            val p =
                thresholdSample(sourceData[i], i, sens, filtered, limitedRange) * scaleX
            path.lineTo(x + p, py)

            // Stored negated so that the walk back up mirrors it onto the left edge.
            offsets.add(-p)

            py += scaleY
            i++
        }
        // The tween is the share of the last row that lies above y2, so both edges end exactly at
        // the bottom.
        if (i < sampleCount) {
            // draw partial amplitude at the end
            val sample = interpolateSample(
                sourceData,
                i - 1,
                sens,
                filtered,
                limitedRange,
                1 - (py - y2) / scaleY
            ) * scaleX
            path.lineTo(x + sample, y2)
            path.lineTo(x - sample, y2)
        }

        val saved = offsets.array()
        // Reverse walk: py steps back up one row per stored offset, tracing the left edge.
        for (off in (offsets.size() - 1) downTo 0) {
            py -= scaleY
            path.lineTo(x + saved!![off], py)
        }
        if (hasPrewave) {
            // Mirrors the pre-wave on the left side at the top.
            path.lineTo(x - prewave, y.toFloat())
        }
        // do not close!
        path.lineTo(x, y.toFloat())
    }
}
