/*
 * Renderer that draws nothing and reports a measure of 1, for places that need a DataRenderer but
 * nothing shown.
 */
package eu.eldenia.app.draw.render

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF

import com.lanreren.deeper.presentation.SonarSignal

import eu.eldenia.app.draw.animation.Sequence

class EmptyRenderer : DataRenderer {
    override fun measure(data: Sequence<SonarSignal>): Float {
        return 1f
    }
    override fun prepare(context: Context, range: Int) {}
    override fun drawSignals(canvas: Canvas, drawingArea: RectF, data: Sequence<SonarSignal>, verticalScale: Float, mode: Int) {}
}
