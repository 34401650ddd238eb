/*
 * Draws a bitmap background scaled so that a given viewport shows the matching part of the image.
 * updateRects must follow prepare before draw shows the intended region. After prepare alone, the
 * whole bitmap is drawn into a 1×1 pixel rectangle.
 */
package eu.eldenia.app.draw.animation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

internal class SonarBackground(private var bitmap: Bitmap?) : Renderable {

    private val fullRect: Rect
    private var destRect: Rect? = null
    private var sourceRect: Rect? = null

    init {
        // The bitmap must be non-null at construction.
        fullRect = Rect(0, 0, bitmap!!.width, bitmap!!.height)
    }

    override fun prepare(context: Context, offsetX: Int) {
        destRect = Rect(0, 0, 1, 1)
        sourceRect = Rect(fullRect)
    }

    fun updateRects(width: Int, height: Int, offsetLeft: Int, top: Int, right: Int, bottom: Int) {
        destRect = Rect(0, 0, right, bottom)
        // View coordinates are scaled into bitmap pixels. With a 1000 px bitmap, width 500,
        // offsetLeft 50 and right 200, the source spans 100 to 500.
        val srcLeft = fullRect.right * 1.0 * offsetLeft / width
        val srcTop = fullRect.bottom * 1.0 * top / height
        val srcWidth = fullRect.right * 1.0 * right / width
        val srcHeight = fullRect.bottom * 1.0 * bottom / height
        // Start edges are rounded and end edges use ceil, so the source never falls short of the
        // scaled extent.
        sourceRect = Rect(
            Math.round(srcLeft).toInt(),
            Math.round(srcTop).toInt(),
            Math.ceil(srcLeft + srcWidth).toInt(),
            Math.ceil(srcTop + srcHeight).toInt()
        )
    }

    fun draw(canvas: Canvas) = canvas.drawBitmap(bitmap!!, sourceRect, destRect!!, null)

}
