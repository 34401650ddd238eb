/*
 * Draws a depth ruler with five left-aligned labels. The base class draws the labels, ticks and
 * marker, and this subclass places them through its hooks. It also adds a vertical spine and,
 * while the marker is hidden, date, time and depth readouts. onSizeChanged must run before draw,
 * because scale is derived from rulerHeight.
 */
package eu.eldenia.app.draw.animation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import eu.eldenia.app.draw.util.CalendarUtils

class DepthRuler2013(context: Context) : DepthRulerAbstract(
    context,
    Paint.Align.LEFT,
    Typeface.create(Typeface.DEFAULT, Typeface.NORMAL),
    5
) {
    companion object {}

    override fun onSizeChanged(origin: Int, totalHeight: Int) {
        super.onSizeChanged(origin, totalHeight)
        // Five ticks span four intervals. For example, rulerHeight 400 gives scale 100 and ticks
        // at marginTop plus 0, 100, ..., 400.
        scale = rulerHeight.toFloat() / 4
    }

    override fun draw(canvas: Canvas, decimals: Int) {
        super.draw(canvas, decimals)
        if (!markerVisible) {
            drawDepthLabels(canvas, decimals)
        }
    }

    private fun drawDepthLabels(canvas: Canvas, decimals: Int) {
        // The text paints are right-aligned, so this x is the right end of the depth text. It is
        // inset from the right edge of the scale by the absolute text baseline.
        val depthTextLeftX = (origin + scaleWidth).toFloat() - Math.abs(textBaseline)
        // ascent() is negative, so subtracting it puts the baseline one ascent below textBaseline.
        val verticalOffset = textBaseline - textPaint.ascent()

        // A timestamp of zero or below, including the -1 that updateWithOffset passes, shows "---"
        // placeholders.
        val dateTime = if (timestamp > 0)
            CalendarUtils.splitDateTime(context, timestamp)
        else
            arrayOf("---", "---")

        // The first date/time part is shifted vertically by the difference between the digit
        // heights of the time and depth paints.
        canvas.drawText(
            dateTime[0].toString(),
            depthTextLeftX - labelOffset,
            verticalOffset + timeTextHeight - depthTextHeight,
            timePaint
        )
        canvas.drawText(
            dateTime[1].toString(),
            depthTextLeftX - labelOffset,
            verticalOffset,
            timePaint
        )

        if (hasSecondaryLabel && secondaryLabel.hasValue()) {

            // The secondary value sits one more labelOffset to the left of the time labels.
            canvas.drawText(
                secondaryLabel.format(unitSystem, decimals),
                depthTextLeftX - labelOffset * 2,
                verticalOffset,
                timePaint
            )
        }
        canvas.drawText(
            depthLabel.format(unitSystem, decimals),
            depthTextLeftX,
            verticalOffset,
            textPaint
        )
    }

    /**
     * For example, maxDepth 40 gives 10, 20, 30 and 40 for indices 1 to 4.
     */
    override fun depthForTick(maxDepth: Float, index: Int) = maxDepth / 4 * index

    override fun labelX(origin: Int) = (origin + tickLength).toFloat()

    /**
     * The label baseline sits tickLength above its tick.
     */
    override fun tickY(index: Int) = scale * index - tickLength + marginTop

    /**
     * Puts the baseline of the top "0" label one label size below marginTop.
     */
    override fun tickBaseline(marginTop: Int) = (marginTop + labelSize).toFloat()

    override fun drawTick(canvas: Canvas, origin: Int, marginTop: Int, index: Int) {
        //every second tick starts at the middle of the scale
        val tickLeftX = if (index % 2 == 0)
            // Even ticks span the full scale width and odd ticks start at its middle. All ticks
            // end at the right edge.
            origin.toFloat()
        else
            (origin + scaleWidth / 2).toFloat()

        val tickTopY = index * scale + marginTop

        //draw depth scale ruler ticks
        canvas.drawRect(
            tickLeftX,
            tickTopY,
            (origin + scaleWidth).toFloat(),
            tickTopY + markerWidth,
            gridPaint
        )
    }

    override fun drawTicks(canvas: Canvas, origin: Int, marginTop: Int) {
        // Draws a spine about markerWidth wide, centered on the right edge and shortened by
        // markerWidth at both ends.
        super.drawTicks(canvas, origin, marginTop)

        //vertical line for ticks
        canvas.drawRect(
            (origin + scaleWidth - halfMarkerWidth).toFloat(),
            marginTop + markerWidth.toFloat(),
            (origin + scaleWidth + halfMarkerWidth).toFloat(),
            (marginTop + rulerHeight - markerWidth).toFloat(),
            gridPaint
        )
    }
}
