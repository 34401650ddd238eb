/*
 * Composes the sonar view by passing the same frame arguments to four layer renderers in a fixed
 * order, so later layers paint over earlier ones. The order is weeds, then ground, then fishes,
 * with callouts drawn last on top. prepare is not passed on to the layers.
 */
package eu.eldenia.app.draw.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF

import com.lanreren.deeper.presentation.SonarSignal

import eu.eldenia.app.draw.animation.Sequence

class BasicSignalRenderer(
    private val groundRenderer: DataRenderer,
    private val weedsRenderer: DataRenderer,
    private val fishesRenderer: DataRenderer,
    private val calloutsRenderer: CalloutsRenderer
) : DataRenderer {


    override fun prepare(context: Context, random: Int) {

    }

    override fun drawSignals(canvas: Canvas, drawingArea: RectF, data: Sequence<SonarSignal>, depthRange: Float, offsetPx: Int) {
        weedsRenderer.drawSignals(canvas, drawingArea, data, depthRange, offsetPx)
        groundRenderer.drawSignals(canvas, drawingArea, data, depthRange, offsetPx)
        fishesRenderer.drawSignals(canvas, drawingArea, data, depthRange, offsetPx)

        calloutsRenderer.drawSignals(canvas, drawingArea, data, depthRange, offsetPx)
    }

    override fun measure(data: Sequence<SonarSignal>): Float = 1f

}
