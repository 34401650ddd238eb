/*
 * Draws fish icons over sonar signals, with optional depth labels next to each icon. prepare must
 * run first: it loads the preferences and builds the text paints, and until then drawSignals draws
 * nothing. drawSignals reads the unit setting and walks the signals, placing each one spacing
 * pixels further right, and drawFish draws every fish in a signal. The companion object builds the
 * three icon bitmaps the constructor expects. Each icon is decoded from the drawable whose pixel
 * height best matches a dimension, then scaled to that height.
 */
package eu.eldenia.app.draw.render

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.SparseIntArray

import com.lanreren.deeper.presentation.SonarData
import com.lanreren.deeper.presentation.SonarSignal

import eu.eldenia.app.draw.R
import eu.eldenia.app.draw.animation.RenderSettings
import eu.eldenia.app.draw.animation.Sequence
import eu.eldenia.app.draw.util.DrawSettingsUtils
import eu.eldenia.app.draw.util.UnitUtils
import eu.eldenia.app.draw.util.drawOutlinedText
import eu.eldenia.app.model.SettingsConstants

import java.text.DecimalFormat

/**
 * fishSymbology is read at indices 0, 1 and 2 for small, medium and large icons, so it needs at
 * least three entries; createFishBitmaps returns exactly three.
 */
class DetectedFishes(fishSymbology: Array<Bitmap?>, private val spacing: Float, private val settings: RenderSettings) : DataRenderer {

    /**
     * Pixels kept free at the right edge of the canvas; icons are cropped and labels skipped past
     * canvas.width - rightMargin, and the default 0 uses the full width.
     */
    private var rightMargin = 0

    fun setRightMargin(rightMargin: Int) {
        this.rightMargin = rightMargin
    }


    private var preferences: SharedPreferences? = null

    private lateinit var fillPaint: Paint
    private lateinit var outlinePaint: Paint

    /**
     * Reused for every cropped icon, so clipping allocates no new rectangles per fish.
     */
    private val sourceRect = Rect()
    private val destRect = RectF()

    private val smallFish: Bitmap? = fishSymbology[0]
    private val mediumFish: Bitmap? = fishSymbology[1]
    private val largeFish: Bitmap? = fishSymbology[2]

    private val depthFormat = DecimalFormat("0.0")

    override fun measure(data: Sequence<SonarSignal>): Float {
        // Fish markers take no width of their own, so the measure is a constant 1.
        return 1f
    }

    override fun prepare(context: Context, range: Int) {
        preferences = DrawSettingsUtils.getPreferences(context)
        val res = context.resources
        // text that added to individual fish
        fillPaint = Paint()
        fillPaint.color = Color.WHITE
        fillPaint.textSize = res.getDimensionPixelSize(R.dimen.fish_font_size).toFloat()
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true

        // The stroke width equals the display density, i.e. one density-independent pixel of black
        // outline around the white text.
        val metrics = res.displayMetrics
        outlinePaint = Paint()
        outlinePaint.color = Color.BLACK
        outlinePaint.textSize = res.getDimensionPixelSize(R.dimen.fish_font_size).toFloat()
        outlinePaint.style = Paint.Style.STROKE
        outlinePaint.strokeWidth = metrics.density
        outlinePaint.isAntiAlias = true
    }

    override fun drawSignals(canvas: Canvas, drawingArea: RectF, data: Sequence<SonarSignal>, verticalScale: Float, mode: Int) {
        // Null until prepare has run, so drawing before prepare does nothing.
        val preferences = this.preferences ?: return
        val size = preferences.getInt(SettingsConstants.fishSizeKey, 1)
        val u = preferences.getInt(SettingsConstants.unitsKey, 0)
        var i = 0
        for (signal in data) {
            // Signal i starts i * spacing pixels from the left of the drawing area.
            drawFish(i * spacing, drawingArea, signal as SonarData, verticalScale, canvas, size, u)
            i++
        }
    }

    private fun drawFish(offset: Float, drawingArea: RectF, data: SonarData, maxValue: Float, canvas: Canvas, fish_size: Int, units: Int) {
        val limit = (canvas.width - rightMargin).toFloat()
        val fishCount = data.fishCount
        for (j in 0 until fishCount) {
            // bitmapForSize returns null only when the matching icon failed to load; the return
            // then skips this fish and every later fish of the same signal.
            val fish = bitmapForSize(data.getFishSize(j)) ?: return
            // Depth is divided by verticalScale to give a fraction of the area height. For
            // example, depth 5 with scale 10 in an area with top 0 and height 400 gives y = 200,
            // and a 20 px icon then starts at yPos = 190, centred on that depth.
            val d = data.getFishDepth(j) / maxValue
            val y = drawingArea.top + d * drawingArea.height()
            val yPos = y - fish.height / 2
            val fh = fish.height
            val x = drawingArea.left + offset
            val endX = x + fish.width
            // An icon that fits left of limit is drawn whole, one that straddles limit is cropped,
            // and one that starts at or past limit is not drawn.
            if (endX <= limit) {
                canvas.drawBitmap(fish, x, yPos, null)
            } else {
                if (x < limit) {
                    // Only the left part of the bitmap is copied. For example, x = 95 with limit
                    // 100.4 keeps ceil(5.4) = 6 columns.
                    val visibleWidth = Math.ceil((limit - x).toDouble()).toInt()
                    sourceRect.set(0, 0, visibleWidth, fh)
                    destRect.set(x, yPos, x + visibleWidth, yPos + fh)
                    canvas.drawBitmap(fish, sourceRect, destRect, null)
                }
            }
            val depth = data.getFishDepth(j)
            val bottomDist = data.depth - depth

            // The depth label is centred over the icon with its baseline 2 px above the icon's
            // top. It is drawn only if it ends at or before limit and is never cropped.
            if (settings.isAnimationEnabled) {
                var text = depthFormat.format(UnitUtils.convertDepth(depth.toDouble(), units))
                var textWidth = fillPaint.measureText(text)
                var textX = drawingArea.left + offset
                textX += (fish.width - textWidth) / 2
                if (textX + textWidth <= limit) {
                    drawOutlinedText(canvas, canvas, text, textX, yPos - 2, outlinePaint, fillPaint)
                }
            }
            // The distance from the fish to the bottom (signal depth minus fish depth) is drawn
            // under the icon, with its baseline half an icon height below the icon's bottom.
            if (settings.isSoundEnabled) {
                val text = depthFormat.format(UnitUtils.convertDepth(bottomDist.toDouble(), units))
                val textWidth = fillPaint.measureText(text)
                var textX = drawingArea.left + offset
                textX += (fish.width - textWidth) / 2
                if (textX + textWidth <= limit) {
                    drawOutlinedText(canvas, canvas, text, textX, yPos + fh + fh / 2, outlinePaint, fillPaint)
                }
            }
        }
    }

    private fun bitmapForSize(size: Int): Bitmap? {
        // Size 1 gives the small icon and 2 the medium one; 3 and any other value give the large
        // one.
        return when (size) {
            1 -> smallFish
            2 -> mediumFish
            3 -> largeFish
            else -> largeFish
        }
    }

    companion object {

        fun createFishBitmaps(context: Context): Array<Bitmap?> {
            val result = arrayOfNulls<Bitmap>(3)
            val fishSmall = smallFishIds()
            val fishBig = bigFishIds()
            val rs = context.resources
            result[0] = loadScaledBitmap(rs, fishSmall, rs.getDimensionPixelSize(R.dimen.fish_small_height))
            result[1] = loadScaledBitmap(rs, fishBig, rs.getDimensionPixelSize(R.dimen.fish_medium_height))
            result[2] = loadScaledBitmap(rs, fishBig, rs.getDimensionPixelSize(R.dimen.fish_large_height))
            return result
        }

        private fun smallFishIds(): SparseIntArray {
            val res = SparseIntArray(7)
            res.append(0x10, R.drawable.fish_small_16)
            res.append(0x15, R.drawable.fish_small_21)
            res.append(0x18, R.drawable.fish_small_24)
            res.append(0x20, R.drawable.fish_small_32)
            res.append(0x30, R.drawable.fish_small_48)
            return res
        }

        private fun bigFishIds(): SparseIntArray {
            val res = SparseIntArray(7)
            res.append(0x18, R.drawable.fish_big_24)
            res.append(0x20, R.drawable.fish_big_32)
            res.append(0x24, R.drawable.fish_big_36)
            res.append(0x30, R.drawable.fish_big_48)
            res.append(0x40, R.drawable.fish_big_64)
            res.append(0x48, R.drawable.fish_big_72)
            res.append(0x60, R.drawable.fish_big_96)
            return res
        }

        /**
         * The table is searched for exactly height, then 2 × height, then 3 × height, and
         * otherwise its last entry is used. That entry has the largest key, because SparseIntArray
         * keeps its keys sorted.
         */
        private fun loadScaledBitmap(res: Resources, sizeTable: SparseIntArray, height: Int): Bitmap {
            val size1: Int
            val resource: Int
            var id = sizeTable.get(height, -1)
            if (id >= 0) {
                size1 = height
                resource = id
            } else {
                id = sizeTable.get(2 * height, -1)
                if (id >= 0) {
                    size1 = 2 * height
                    resource = id
                } else {
                    id = sizeTable.get(3 * height, -1)
                    if (id >= 0) {
                        size1 = 3 * height
                        resource = id
                    } else {
                        val ndx = sizeTable.size() - 1
                        size1 = sizeTable.keyAt(ndx)
                        resource = sizeTable.valueAt(ndx)
                    }
                }
            }
            val loaded = BitmapFactory.decodeResource(res, resource)
            if (height == size1) {
                return loaded
            }
            // A larger source is scaled to the requested height with its aspect ratio kept. For
            // example, height 12 matches key 24 at twice the height, so scale is 2 and the width
            // is halved; the unscaled bitmap is then recycled.
            val scale = size1 * 1.0 / height
            val width = Math.round(loaded.width / scale).toInt()
            val scaled = Bitmap.createScaledBitmap(loaded, width, height, true)
            loaded.recycle()
            return scaled
        }
    }

}
