/*
 * Draws a straight segment as a Path, rewinding and reusing the caller's path or allocating one
 * when it is null; the end point comes before the start in the arguments.
 */
package eu.eldenia.app.draw.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

object Compatibility {

    fun drawLine(canvas: Canvas, path: Path?, endX: Int, endY: Float, startX: Int, startY: Int, paint: Paint) {
        val ensuredPath = path?.apply { rewind() } ?: Path()
        ensuredPath.moveTo(startX.toFloat(), startY.toFloat())
        ensuredPath.lineTo(endX.toFloat(), endY)
        canvas.drawPath(ensuredPath, paint)
    }

    /**
     * Draws exactly the segment drawLine draws, so any dash pattern must come from the paint.
     */
    fun drawDashedLine(canvas: Canvas, path: Path?, endX: Int, endY: Float, startX: Int, startY: Int, paint: Paint) =
        drawLine(canvas, path, endX, endY, startX, startY, paint)
}
