/*
 * Fills the area below a depth profile with a texture tinted by a vertical gradient. Subclasses
 * supply the texture, the two colours and the depth value each signal contributes. prepare must
 * run before drawSignals, because it decodes the bitmap and builds the paint shader. drawSignals
 * then rebuilds one reused path on each call and shifts the texture by the scroll offset.
 */
package eu.eldenia.app.draw.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader

import com.lanreren.deeper.presentation.SonarSignal

import eu.eldenia.app.draw.animation.Sequence
import eu.eldenia.app.draw.animation.getLength

import kotlin.math.min

abstract class BasicDataRenderer : DataRenderer {

    private var shader: BitmapShader? = null
    private val path = Path()
    private val matrix = Matrix()
    private var bitmap: Bitmap? = null
    private val paint = Paint().apply {
        style = Paint.Style.FILL
    }

    override fun prepare(context: Context, random: Int) {
        // A failed decode throws instead of leaving the bitmap null, so drawing never runs with
        // the texture shader unset.
        bitmap = BitmapFactory.decodeResource(context.resources, getTextureResId()) ?: throw NullPointerException("Failed to create bitmap using image data of resource ${getTextureResId()}")
        val textureShader = BitmapShader(bitmap!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        shader = textureShader
        // The gradient runs from y 0 to y 200 in canvas coordinates and clamps beyond that, so
        // below 200 px the end colour holds. It is composed over the texture with SRC_OVER.
        val gradientShader = LinearGradient(0f, 0f, 0f, 200f, getStartColor(), getEndColor(), Shader.TileMode.CLAMP)
        paint.shader = ComposeShader(textureShader, gradientShader, PorterDuff.Mode.SRC_OVER)
    }

    override fun drawSignals(canvas: Canvas, drawingArea: RectF, data: Sequence<SonarSignal>, depthRange: Float, offsetPx: Int) {
        path.rewind()
        path.moveTo(drawingArea.left, drawingArea.bottom)

        val signalCount = data.getLength()
        val xPoint = drawingArea.left
        // Each signal gets an equal slice of the width. For example, 400 px and 100 signals give 4
        // px per signal.
        val xStep = drawingArea.width() / signalCount
        val baseDepth = depthRange
        val valueToPixelRatio = drawingArea.height() / baseDepth
        var xPos = xPoint
        var previousY = -1f
        for (signal in data) {
            val depthValue = getDepthValue(signal)
            // Depth maps linearly down from the top edge, and any value past depthRange clamps to
            // the bottom edge.
            val y = min(drawingArea.top + depthValue * valueToPixelRatio, drawingArea.bottom)
            // previousY is -1 only for the first signal, which gets a flat step half a slice wide.
            // Each later point sits at the midpoint of the previous y and the current y, which
            // smooths the outline.
            if (previousY < 0f) {
                path.lineTo(xPos, y)
                xPos += xStep / 2
                path.lineTo(xPos, y)
            } else {
                path.lineTo(xPos, (previousY + y) * 0.5f)
            }
            xPos += xStep
            previousY = y
        }
        // Carries the last height out to the right edge, then closes along the bottom back to the
        // start point. This makes the filled shape cover everything below the profile.
        path.lineTo(drawingArea.right, previousY)
        path.lineTo(drawingArea.right, drawingArea.bottom)
        path.close()
        bitmap?.let {
            // The texture shift is the scroll offset reduced modulo the bitmap width, then scaled
            // by xStep.
            matrix.setTranslate(-xStep * (offsetPx % it.width), 0f)
            shader?.let { shader ->
                shader.setLocalMatrix(matrix)
            }
        }
        canvas.drawPath(path, paint)
    }

    abstract fun getTextureResId(): Int
    abstract fun getStartColor(): Int
    abstract fun getEndColor(): Int
    abstract fun getDepthValue(signal: SonarSignal): Float

    override fun measure(data: Sequence<SonarSignal>): Float = 0f
}
