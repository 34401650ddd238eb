/*
 * Draws a circular depth dial: a disc shaded with a sweep gradient built from sonar level colors,
 * the dial bitmap over it, a thin ring and six depth labels. With a signal, each draw refreshes
 * levelColors through SmartPainter and picks the depth scale with hysteresis. With no signal, it
 * grays the last colors once and clears the scale. lastScale sets how many levelColors entries
 * fill one full turn of the gradient and which values the labels show.
 */
package eu.eldenia.app.draw.animation

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.util.SparseArray

import com.lanreren.deeper.presentation.SmartPainter
import com.lanreren.deeper.presentation.SonarData
import com.lanreren.deeper.presentation.SonarDataCharacteristic

import eu.eldenia.app.draw.R
import eu.eldenia.app.draw.util.DeferredLoader
import eu.eldenia.app.draw.util.DrawSettingsUtils
import eu.eldenia.app.draw.util.UnitUtils
import eu.eldenia.app.model.SettingsConstants
import eu.eldenia.common.utils.adapter.ViewTools

import java.lang.System.arraycopy
import java.lang.ref.WeakReference

import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.min
import kotlin.math.sin

/**
 * DialFlasher is a helper, which draws the dial.
 */
class DialFlasher(context: Context) {

    private val preferences: SharedPreferences = DrawSettingsUtils.getPreferences(context)
    private val dialLoader: DeferredLoader = DeferredLoader(context.resources, R.drawable.dial)
    /**
     * One color per scale unit, and buildSweepGradient reads at most lastScale of them. A scale
     * above 4000 leaves the rest of the turn blending toward black.
     */
    private val levelColors = IntArray(4000)
    private val gradientColors = IntArray(5000)
    private val gradientPositions = FloatArray(5000)
    private val bitmapRect = RectF()
    private val rotationMatrix = Matrix()
    private val circlePaint = Paint()
    private val labelPaint = Paint()
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val ringPaint = Paint()
    private val colorBufferCache = SparseArray<WeakReference<IntArray>>()
    private val positionBufferCache = SparseArray<WeakReference<FloatArray>>()

    /**
     * -1 means no scale has been chosen yet, so draw picks a fresh one with the 1.15 margin
     * instead of taking the hysteresis path.
     */
    private var lastDepth = -1.0f
    private var lastScale = -1
    private var lastMode = -1
    private var sectorLabels: Array<String>? = null

    /**
     * Returns, in pixels, the smallest six-sector span larger than depth. Multipliers run
     * 1,2,3,4,6,8,10… in mode 0, 2,4,6,10,15,20… in modes 1 and 3, and 1,2,3… in mode 2. Each
     * multiplier is multiplied by 6 and by factor, which is the reciprocal of one unit as
     * converted by convertDepth.
     */
    private fun computeScaleStep(depth: Float, characteristic: SonarDataCharacteristic, mode: Int): Int {
        val factor = (1 / UnitUtils.convertDepth(1.0, mode)).toFloat()
        var step = 1
        var threshold = 4
        var largeStep = 2
        when (mode) {
            1, 3 -> {
                step = 2
                threshold = 6
                largeStep = 5
            }
            2 -> {
                threshold = 0
                largeStep = 1
            }
        }

        // Grow the multiplier until the dial (6 sectors) covers the requested depth
        var multiplier = step
        while (true) {
            val virtualStep = multiplier.toFloat() * 6 * factor
            if (virtualStep > depth) {
                return ViewTools.dpToPixels(virtualStep / characteristic.depthScale)
            }
            multiplier = if (multiplier == threshold) {
                multiplier + step * 2
            } else if (multiplier > threshold) {
                multiplier + largeStep
            } else {
                multiplier + step
            }
        }
    }

    /**
     * Turns the scale back into one sector's depth by undoing the unit and depthScale factors.
     * Sectors 0 to 5 are then labelled with index times that step, passed through dpToPixels.
     */
    private fun buildLabels(scale: Int, characteristic: SonarDataCharacteristic, mode: Int): Array<String> {
        val step: Float = (scale / (6.0f / UnitUtils.convertDepth(1.0, mode)) * characteristic.depthScale).toFloat()
        return Array(6) { index -> ViewTools.dpToPixels(index * step).toString() }
    }

    init {
        bitmapPaint.isAntiAlias = false
        bitmapPaint.isFilterBitmap = true

        circlePaint.isAntiAlias = true
        circlePaint.color = -0x1000000

        labelPaint.textAlign = Paint.Align.CENTER
        labelPaint.isAntiAlias = true
        labelPaint.color = -0x1
        labelPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        labelPaint.textAlign = Paint.Align.CENTER

        ringPaint.isAntiAlias = true
        ringPaint.color = -0x1
        ringPaint.style = Paint.Style.STROKE
        ringPaint.strokeWidth = 1.3f * context.resources.displayMetrics.density
    }

    @SuppressLint("WrongConstant")
    fun draw(mode: Int, canvas: Canvas, signal: SonarData?, centerX: Int, centerY: Int, size: Int) {
        // lastDepth is reset below, so graying happens only on the first null frame after a depth
        // was shown. Clearing lastScale hides both the gradient and the labels.
        if (signal == null) {
            if (lastDepth > 0) {
                for (i in levelColors.indices) {
                    levelColors[i] = toGray(levelColors[i])
                }
            }
            lastDepth = -1.0f
            lastScale = -1
        } else {
            val sensitivity: Int = preferences.getInt(SettingsConstants.sensitivityKey, SettingsConstants.getSizeForMode(mode))
            val color: Byte = preferences.getInt(SettingsConstants.colorSchemeKey, 0).toByte()
            val depth: Float = signal.depth
            SmartPainter.paint(mode, signal, color, sensitivity, levelColors)

            val unitMode: Int = preferences.getInt(SettingsConstants.unitsKey, 0)
            // A change of units invalidates the step sizes and labels, so it forces a fresh scale.
            if (lastMode != unitMode) {
                this.lastDepth = -1.0f
            }
            lastMode = unitMode

            val characteristic: SonarDataCharacteristic = signal.source
            if (lastDepth < 0) {
                lastScale = computeScaleStep(1.15f * depth, characteristic, unitMode)
                sectorLabels = buildLabels(lastScale, characteristic, unitMode)
            } else {
                val growingScale = computeScaleStep(1.09f * depth, characteristic, unitMode)
                if (growingScale > lastScale) {
                    lastScale = growingScale
                    sectorLabels = buildLabels(lastScale, characteristic, unitMode)
                } else if (growingScale < lastScale) {
                    val shrinkingScale = computeScaleStep(1.21f * depth, characteristic, unitMode)
                    if (shrinkingScale != lastScale) {
                        lastScale = shrinkingScale
                        sectorLabels = buildLabels(lastScale, characteristic, unitMode)
                    }
                }
            }
            this.lastDepth = signal.depth
        }

        // SweepGradient starts at 3 o'clock, so rotating by -90° about the center moves the start
        // to 12 o'clock. setMatrix replaces the canvas matrix, and save/restore confines that to
        // this circle.
        rotationMatrix.setRotate(-90.0f, centerX.toFloat(), centerY.toFloat())
        canvas.save()
        canvas.setMatrix(rotationMatrix)
        if (lastScale > 0) {
            circlePaint.shader = buildSweepGradient(centerX, centerY)
        } else {
            circlePaint.shader = null
        }
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), (0.99 * size).toInt().toFloat(), circlePaint)
        canvas.restore()

        val dialBitmap = dialLoader.getBitmap()
        val srcRect = Rect(0, 0, dialBitmap.width, dialBitmap.height)
        // The bitmap is stretched over a square of side 2×size centered on the dial, so size acts
        // as the dial radius.
        bitmapRect.set((centerX - size).toFloat(), (centerY - size).toFloat(), (centerX + size).toFloat(), (centerY + size).toFloat())
        canvas.drawBitmap(dialBitmap, srcRect, bitmapRect, bitmapPaint)

        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), 0.43f * size, ringPaint)

        if (lastScale > 0) {
            labelPaint.textSize = size.toFloat() / 12.0f
            val radius = 0.58 * size.toDouble()
            // ascent is negative, so this is usually negative. Subtracting it from y lowers the
            // baseline by half the text height, which centers each label on its point.
            val verticalOffset = 0.5 * (labelPaint.ascent() + labelPaint.descent())
            for (i in 0..5) {
                // The shift is log2 of the label length times that half height: 0 for one
                // character, one half height for two. Because it acts through sin(angle), wider
                // labels on the left and right move toward the center.
                val horizontalOffset: Double = verticalOffset * (ln(sectorLabels!![i].length.toDouble()) / ln(2.0))
                // Label i sits i×60° clockwise from the top, so label 0 lines up with the start of
                // the rotated gradient.
                val angle = i * (Math.PI / 3.0)
                val x = centerX.toDouble() + sin(angle) * horizontalOffset + sin(angle) * radius
                val y = centerY.toDouble() - verticalOffset - radius * cos(angle)
                canvas.drawText(sectorLabels!![i], x.toFloat(), y.toFloat(), labelPaint)
            }
        }
    }

    /**
     * Stops begin with black at 0, then entry i goes at i/lastScale. Each run of equal colors
     * keeps a stop at its first and last entry, so it stays solid. Example with lastScale 100 and
     * entries red, red, red, blue: black 0, red 0, red 0.02, blue 0.03.
     */
    private fun buildSweepGradient(centerX: Int, centerY: Int): SweepGradient {
        val darkness = 0.99

        var prevColor: Int

        prevColor = -0x1000000
        gradientColors[0] = prevColor
        gradientPositions[0] = 0.0f

        var colorIndex = 1
        var wasColored = false
        for (i in 0..<min(lastScale, levelColors.size)) {
            val currentColor = blendWithBlack(levelColors[i])
            val currentPosition = i * 1.0f / lastScale
            // Past darkness the turn fades into the closing black. An open run gets its end stop
            // here; otherwise black is placed at this position.
            if (currentPosition > darkness) {
                if (currentPosition < 1) {
                    gradientColors[colorIndex] = if (wasColored) prevColor else -0x1000000
                    gradientPositions[colorIndex] = currentPosition
                    colorIndex++
                }
                break
            }
            // prevColor starts black, so leading black entries also count as a run. wasColored
            // marks that a run is open.
            if (prevColor == currentColor) {
                wasColored = true
                continue
            } else {
                if (wasColored) {
                    gradientColors[colorIndex] = prevColor
                    gradientPositions[colorIndex] = (i - 1) * 1.0f / lastScale
                    colorIndex++
                }

                wasColored = false
            }
            gradientColors[colorIndex] = currentColor
            gradientPositions[colorIndex] = currentPosition
            colorIndex++
            prevColor = currentColor
        }
        gradientColors[colorIndex] = -0x1000000
        gradientPositions[colorIndex] = 1.0f
        colorIndex++
        return SweepGradient(
            centerX.toFloat(),
            centerY.toFloat(),
            reuseIntArray(gradientColors, colorIndex),
            reuseFloatArray(gradientPositions, colorIndex)
        )
    }

    /**
     * SweepGradient uses the whole arrays as stops, so they must be exactly colorIndex long. A
     * live cached buffer of that length is overwritten and returned; otherwise a copy is made and
     * cached under a weak reference.
     */
    private fun reuseIntArray(arr: IntArray, length: Int): IntArray {
        val reference = colorBufferCache[length]
        var buffer: IntArray? = null
        if (reference != null) {
            buffer = reference.get()
        }

        if (buffer != null) {
            arraycopy(arr, 0, buffer, 0, length)
            return buffer
        }

        buffer = arr.copyOf(length)
        colorBufferCache.append(length, WeakReference(buffer))
        return buffer
    }

    private fun reuseFloatArray(arr: FloatArray, length: Int): FloatArray {
        val reference = positionBufferCache[length]
        var buffer: FloatArray? = null
        if (reference != null) {
            buffer = reference.get()
        }
        if (buffer != null) {
            arraycopy(arr, 0, buffer, 0, length)
            return buffer
        }
        buffer = arr.copyOf(length)
        positionBufferCache.append(length, WeakReference(buffer))
        return buffer
    }

    /**
     * Averages the RGB channels, scales by alpha and returns an opaque gray. For example, (a128,
     * r200, g100, b0) gives avg 100, then 100×128/255 = 50.
     */
    private fun toGray(color: Int): Int {
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        val a = Color.alpha(color)
        val avg = (r + g + b) / 3
        val gw = avg * a / 255
        return Color.rgb(gw, gw, gw)
    }

    /**
     * Composites the color over black so it is opaque. With alpha 128 and red 200: (25600+64)/255
     * = 100.
     */
    private fun blendWithBlack(color: Int): Int {
        val a = Color.alpha(color)
        return if (a == 255) {
            color
        } else if (a == 0) {
            -0x1000000
        } else {
            val r = (a * Color.red(color) + 64) / 255
            val g = (a * Color.green(color) + 64) / 255
            val b = (a * Color.blue(color) + 64) / 255
            Color.rgb(r, g, b)
        }
    }

    companion object
}
