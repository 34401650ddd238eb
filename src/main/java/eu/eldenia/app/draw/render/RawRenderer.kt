/*
 * Draws raw sonar signals through a DetailedDataRenderingBuffer that holds at most capacity
 * columns. The first draw renders the whole sequence. Later draws render only the new signals,
 * before or after the columns already in the buffer.
 */
package eu.eldenia.app.draw.render

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.RectF

import com.lanreren.deeper.presentation.SonarSignal

import eu.eldenia.app.draw.animation.Sequence
import eu.eldenia.app.draw.util.DrawSettingsUtils
import eu.eldenia.app.draw.util.Subsequence
import eu.eldenia.app.draw.util.TimeTracer
import eu.eldenia.app.model.SettingsConstants
import eu.eldenia.common.BuildFlavor
import eu.eldenia.common.utils.adapter.TimeAccumulator

class RawRenderer(private val capacity: Int) : DataRenderer {
    private var buffer: DetailedDataRenderingBuffer? = null
    private var preferences: SharedPreferences? = null
    /**
     * Buffer positions of the rendered columns; -1 in startIndex means the next draw must render
     * everything again.
     */
    private var startIndex: Int = 0
    private var endIndex: Int = 0
    private var centerX: Float = 0f
    private var range: Int = 0


    override fun prepare(context: Context, range: Int) {
        preferences = DrawSettingsUtils.getPreferences(context)
        this.range = range
    }

    fun updateRange(range: Int) {
        // The buffer only exists after the first draw. Before that, the call changes nothing, and
        // drawSignals runs it once it has built the buffer.
        if (buffer == null)
            return
        this.range = range

        // The sensitivity default depends on the range, and the stored preference overrides it.
        var sen = SettingsConstants.getSizeForMode(range)
        var scheme = 0.toByte()
        val prefs = preferences
        if (prefs != null) {
            sen = prefs.getInt(SettingsConstants.sensitivityKey, sen)
            scheme = prefs.getInt(SettingsConstants.colorSchemeKey, 0).toByte()
        }

        startIndex = -1
        endIndex = -1
        buffer?.updateColor(range, scheme, sen)

    }

    override fun drawSignals(canvas: Canvas, drawingArea: RectF, data: Sequence<SonarSignal>, verticalScale: Float, mode: Int) {
        var data = data
        val timeSpan: TimeAccumulator? = if (BuildFlavor.isDebug()) TimeTracer.start("RawRenderer:draw") else null

        if (buffer == null) {
            // The buffer height is the drawing area height at the first draw, rounded.
            buffer = DetailedDataRenderingBuffer(capacity, Math.round(drawingArea.height()), range)
            updateRange(range)
        }

        if (startIndex < 0) {
            // Only a window of capacity signals, starting at size2() - capacity, is rendered when
            // there are more.
            if (data.size2() > capacity) {
                data = Subsequence(data, data.size2() - capacity, capacity)
            }
            startIndex = buffer!!.renderWithOffset(range, data, verticalScale)
            endIndex = startIndex + data.size2()
            centerX = drawingArea.centerX()
            buffer!!.drawBuffer(canvas, startIndex, data.size2(), drawingArea)
        } else {
            // Free slots in the buffer, with one gap column on each side. For example, capacity
            // 100, startIndex 10 and endIndex 50 leave 100 - 42 = 58.
            val space = capacity - (endIndex + 2 - startIndex)
            val newCnt: Int
            val oldCenter = centerX
            val newCenter = drawingArea.centerX()
            // The area centre is compared with the centre stored at the last full render. A
            // smaller centre means the signals are rendered before the existing columns; otherwise
            // they go after them.
            val move = oldCenter > newCenter

            if (data.size2() > capacity) {
                data = Subsequence(data, if (move) data.size2() - space else 0, space)
            }

            newCnt = data.size2()
            // One column is left empty between old and new data. For example, 5 new signals with
            // startIndex 10 go at 4, and with endIndex 50 they go at 51, after which endIndex
            // becomes 56.
            val top = if (move) startIndex - newCnt - 1 else endIndex + 1
            buffer!!.renderSignals(range, data, top, verticalScale)

            if (move) {
                startIndex -= newCnt + 1
            } else {
                endIndex += newCnt + 1
            }

            buffer!!.drawBuffer(canvas, if (move) startIndex else endIndex - newCnt, newCnt, drawingArea)
        }

        if (BuildFlavor.isDebug()) {
            timeSpan!!.stop()
        }
    }

    override fun measure(data: Sequence<SonarSignal>): Float {
        // Returns 0 before the first draw has built the buffer.
        return if (buffer == null) 0f else buffer!!.getOverlapRatio(data)
    }
}
