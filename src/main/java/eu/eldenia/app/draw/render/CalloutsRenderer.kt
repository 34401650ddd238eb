/*
 * Draws text labels at the time and depth of each stored callout that falls inside the visible
 * signals. setCallouts fills the stored set and prepare keeps the context used to build label
 * bitmaps. drawSignals filters the set by the first and last visible timestamps, finds each
 * callout's column by binary search and draws a cached bitmap there. prepare must run before any
 * label is drawn, because the lateinit context is read when the first bitmap is created.
 */
package eu.eldenia.app.draw.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.support.v4.util.SparseArrayCompat

import com.lanreren.deeper.presentation.SonarSignal

import eu.eldenia.app.draw.R
import eu.eldenia.app.draw.animation.DrawingRange
import eu.eldenia.app.draw.animation.Sequence
import eu.eldenia.app.draw.animation.getLength
import eu.eldenia.app.draw.animation.getSignal
import eu.eldenia.app.simulation.SonarCallout
import eu.eldenia.common.utils.createCalloutBitmap

class CalloutsRenderer(private val scale: Float) : DataRenderer {

    private lateinit var context: Context
    /**
     * Keyed by each callout's hashCode, so of two callouts with equal hash codes only the last one
     * put is kept.
     */
    private var callouts: SparseArrayCompat<SonarCallout>? = null

    /**
     * Label bitmaps are keyed by the text's hashCode and are never evicted. Texts with equal hash
     * codes share one bitmap.
     */
    private val bitmapCache = SparseArrayCompat<Bitmap>()

    override fun prepare(context: Context, random: Int) {
        this.context = context
    }

    override fun drawSignals(canvas: Canvas, drawingArea: RectF, data: Sequence<SonarSignal>, depthRange: Float, offsetPx: Int) {
        val callouts = callouts ?: return
        if (callouts.size() == 0 || data.getLength() == 0) return
        val filteredCallouts = filterCallouts(data, callouts) ?: return
        if (filteredCallouts.size() == 0) return
        // The cast expects the sequence to be a DrawingRange, so that its backing signal array can
        // be searched directly.
        val signals = (data as DrawingRange).signals

        for (i in 0 until filteredCallouts.size()) {
            val sonarCallout = filteredCallouts.valueAt(i)
            val longPosition = findIndexAtTime(signals, sonarCallout.timestamp)
            // For example, index 30 with scale 2.5 places the label 75 px right of the area's left
            // edge.
            val xOffset = longPosition*scale
            drawCallout(canvas, drawingArea, depthRange, xOffset, sonarCallout)
        }
    }

    /**
     * Binary search on timestamps, which expects the signals sorted in ascending order and no null
     * slots along the search path. With no exact match it returns the insertion point: timestamps
     * 10, 20, 30 and time 25 give 2.
     */
    private fun findIndexAtTime(signals: Array<SonarSignal?>, time: Long): Int {
        var low = 0
        var high = signals.size - 1
        while (low <= high) {
            val mid = (low + high).ushr(1) // safe from overflows
            val midVal = signals[mid]!!.timestamp
            val cmp = midVal.compareTo(time)
            when {
                cmp < 0 -> low = mid + 1
                cmp > 0 -> high = mid - 1
                else -> return mid // key found
            }
        }
        return low  // key not found
    }

    private fun filterCallouts(sequence: Sequence<SonarSignal>, sonarCallouts: SparseArrayCompat<SonarCallout>): SparseArrayCompat<SonarCallout>? {
        val from = sequence.getSignal(0)
        val to = sequence.getSignal(sequence.getLength() - 1)
        if (from == null || to == null) return null
        val fromTimestamp = from.timestamp
        val toTimestamp = to.timestamp
        val callout = sonarCallouts.clone()
        var i = 0
        while (i < callout.size()) {
            val item = callout.valueAt(i)
            // Keeps callouts whose timestamps fall inside the first-to-last range, inclusive.
            // After removeAt the index steps back, so the item shifted into slot i is checked
            // next. The work is done on a clone, so the stored set stays intact.
            if (item.timestamp < fromTimestamp || item.timestamp > toTimestamp) {
                callout.removeAt(i)
                i--
            }
            i++
        }
        return callout
    }

    private fun drawCallout(canvas: Canvas, drawingArea: RectF, depthRange: Float, xOffset: Float, callout: SonarCallout) {
        val calloutBitmap = getCalloutBitmap(callout.text)
        val depthRatio = callout.depth / depthRange
        // Centres the bitmap vertically on the callout's depth, scaled to the height of the area.
        val y = drawingArea.top + drawingArea.height() * depthRatio - calloutBitmap.height / 2
        canvas.drawBitmap(calloutBitmap, drawingArea.left + xOffset, y, null)
    }

    private fun getCalloutBitmap(s: String): Bitmap {
        var bitmap = bitmapCache.get(s.hashCode())
        if (bitmap == null) {
            bitmap = createCalloutBitmap(context, s, textSize = 16,
                textColor = Color.WHITE,
                padding = 6, marginTop = 16, marginLeft = 8, leftLineHeight = 8, leftIconResId = R.drawable.callout_bottom_left)
            bitmapCache.put(s.hashCode(), bitmap)
        }
        return bitmap
    }

    fun setCallouts(callouts: List<SonarCallout>?) {
        if (callouts == null) {
            this.callouts = null
        } else {
            (this.callouts ?: SparseArrayCompat<SonarCallout>().also {
                this.callouts = it
            }).apply {
                clear()
                callouts.forEach {
                    put(it.hashCode(), it)
                }
            }
        }
    }

    override fun measure(data: Sequence<SonarSignal>): Float = 0.0f
}
