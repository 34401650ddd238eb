/*
 * Keeps a ring buffer of sonar signals split into 16-column blocks, each backed by a DataBitmap of
 * rendered detailed data, so scrolling re-renders only columns whose signal changed. findMatch
 * locates where an incoming sequence overlaps the stored signals. renderWithOffset aligns the
 * sequence there, and renderSignals writes the new columns and renders each touched block.
 * drawBuffer copies a span of columns to the canvas block by block and marks those blocks dirty.
 * updateColor re-renders the dirty blocks when colour settings change, then clears every dirty
 * flag. Signals are compared by identity, not equality.
 */
package eu.eldenia.app.draw.render

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

import com.lanreren.deeper.presentation.SonarSignal
import com.lanreren.sdk.DataBitmap

import eu.eldenia.app.draw.animation.Sequence
import eu.eldenia.app.draw.animation.getLength
import eu.eldenia.app.draw.animation.getSignal

import kotlin.math.max
import kotlin.math.min

class DetailedDataRenderingBuffer(capacity: Int, height: Int, splitPilValue: Int) {

    private val bitmapPaint = Paint().apply {
        isAntiAlias = false
        isFilterBitmap = true
    }
    private val fillPaint = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.FILL
    }

    private val srcRect = Rect()
    private val dstRect = RectF()
    /**
     * Split values 4 through 7 get a bitmap six times the given height.
     */
    private val bitmapHeight = if (splitPilValue == 4 || splitPilValue == 5 || splitPilValue == 6 || splitPilValue == 7) {
        height * 6
    } else {
        height
    }
    /**
     * The extra block makes the slot count at least the capacity. For example, capacity 100 gives
     * 7 blocks and 112 slots.
     */
    private val blockCount = (capacity / BLOCK_WIDTH) + 1
    private val signals = arrayOfNulls<SonarSignal>(blockCount * BLOCK_WIDTH)
    private val bitmaps = Array(blockCount) { DataBitmap.create(BLOCK_WIDTH, bitmapHeight) }
    private val dirty = BooleanArray(blockCount)
    private var verticalScale = 0
    private var matchSequenceIndex = 0
    private var matchBufferIndex = 0
    private var colorLevel = 0
    private var colorMode: Byte = 0
    /**
     * Stays true until the first signal is written, and while it is true findMatch returns false
     * at once.
     */
    private var empty = true

    /**
     * Returns the fraction of buffer slots that the sequence matches in one unbroken run from the
     * first shared signal. For example, 40 matching signals in a 112-slot buffer give about 0.36.
     * The walk stops at the buffer end and does not wrap.
     */
    fun getOverlapRatio(sequence: Sequence<SonarSignal>): Float {
        if (!findMatch(sequence)) return 0f
        val iSize = sequence.getLength()
        val bufferSize = signals.size
        var i = matchSequenceIndex + 1
        var j = matchBufferIndex + 1
        while (i < iSize && j < bufferSize && signals[j] === sequence.getSignal(i)) {
            i++
            j++
        }
        return 1f * (i - matchSequenceIndex) / bufferSize
    }

    fun renderWithOffset(offset: Int, sequence: Sequence<SonarSignal>, range: Float): Int {
        if (sequence.getLength() == 0) return 0
        val match = findMatch(sequence)
        val matchOffset = if (match) {
            // The gap between where the first shared signal sits in the buffer and where it sits
            // in the sequence, which lines the sequence up with the stored signals. With no match,
            // rendering starts at slot 0.
            matchBufferIndex - matchSequenceIndex
        } else 0
        renderSignals(offset, sequence, matchOffset, range)
        return matchOffset
    }

    fun renderSignals(offset: Int, sequence: Sequence<SonarSignal>, dataOffset: Int, range: Float) {
        val startIndex = wrapIndex(dataOffset)
        val chartPilBase = sequence.getSignal(0)?.source?.depthScale as Float
        // The vertical scale is the range measured in units of the first signal's depth scale,
        // rounded. rh is never smaller than the bitmap height.
        verticalScale = Math.round(range / chartPilBase)
        val rh = max(verticalScale, bitmapHeight)

        val count = sequence.getLength()
        var k = 0
        var previousIndex = -1
        while (k < count) {
            val signal = sequence.getSignal(k)
            val index = wrapIndex(startIndex + k)
            // The slot already holds this exact signal object, so its column is left unchanged.
            if (signal === signals[index]) {//can skip...
                k++
                continue
            }
            val bmpIndex = index / BLOCK_WIDTH
            val srcIndex = index % BLOCK_WIDTH
            signals[index] = signal

            signal?.let {
                val colorMatrix = signal.colorMatrix
                bitmaps[bmpIndex]?.put(srcIndex, signal.detailedData, colorMatrix, signal.gain)
            }
            empty = false
            // A block is rendered when the loop moves on to another block, and the last touched
            // block is rendered after the loop. This renders each run of columns once rather than
            // after every column.
            if (previousIndex >= 0 && previousIndex != bmpIndex) {
                bitmaps[previousIndex]?.render(offset, rh, colorMode, colorLevel, false)
            }
            previousIndex = bmpIndex
            k++
        }
        if (previousIndex >= 0) {
            bitmaps[previousIndex]?.render(offset, rh, colorMode, colorLevel, false)
        }
    }

    fun updateColor(offset: Int, colorMode: Byte, colorLevel: Int) {
        // Blocks drawn since the last call are re-rendered only when the mode or level differs.
        // The fill colour is white for mode 1 and black otherwise.
        val changed = !(colorMode == this.colorMode && colorLevel == this.colorLevel)
        val color = colorForMode(colorMode)
        fillPaint.color = color
        this.colorMode = colorMode
        this.colorLevel = colorLevel
        val rh = max(verticalScale, bitmapHeight)
        if (changed) {
            for (i in bitmaps.indices) {
                if (dirty[i]) {
                    bitmaps[i]?.render(offset, rh, colorMode, colorLevel, true)
                }
            }
        }

        dirty.fill(false)
    }

    fun drawBuffer(canvas: Canvas, offset: Int, rc: Int, drawingArea: RectF) {
        dstRect.set(drawingArea)
        var k = 0
        while (k < rc) {
            val index = wrapIndex(offset + k)
            val bmpIndex = index / BLOCK_WIDTH
            val bmxOffset = index % BLOCK_WIDTH
            val bitmap = bitmaps[bmpIndex]
            // Takes as many columns as remain in the current block or in the request, whichever is
            // fewer, and gives each column width/rc pixels. For example, starting at block offset
            // 12 with 10 columns left takes 4 columns.
            val rightShift = min(BLOCK_WIDTH - bmxOffset, rc - k)
            val sw = rightShift * drawingArea.width() / rc
            srcRect.set(bmxOffset, 0, bmxOffset + rightShift, bitmapHeight)
            dstRect.right = dstRect.left + sw
            val renderSize = bitmap?.renderSize()
            // When the block's render size differs from the current vertical scale, the bitmap is
            // drawn at a proportional height and the space below it is filled with fillPaint.
            if (renderSize == null || verticalScale != renderSize) {
                dstRect.bottom = (drawingArea.top + drawingArea.height() * renderSize!! / verticalScale)
            } else {
                dstRect.bottom = drawingArea.bottom
            }
            bitmap?.drawOnCanvas(canvas, srcRect.left, srcRect.right, dstRect, bitmapPaint)

            k += rightShift
            dirty[bmpIndex] = true
            if (dstRect.bottom < drawingArea.bottom) {
                dstRect.top = dstRect.bottom
                dstRect.bottom = drawingArea.bottom
                canvas.drawRect(dstRect, fillPaint)
                dstRect.top = drawingArea.top
            }
            dstRect.left = dstRect.right
        }
    }

    private fun wrapIndex(index: Int): Int {
        val length = signals.size
        var wrappedIndex = index
        // Adds the length until the index is not negative, then reduces it modulo the length. With
        // 112 slots, -3 becomes 109 and 115 becomes 3.
        while (wrappedIndex < 0) {
            wrappedIndex += length
        }
        return wrappedIndex % length
    }

    /**
     * Resets both indices to -1, then returns the first sequence signal that is found anywhere in
     * the buffer, scanning the whole buffer for each sequence entry. The cost grows with sequence
     * length times buffer size.
     */
    private fun findMatch(sequence: Sequence<SonarSignal>): Boolean {
        matchSequenceIndex = -1
        matchBufferIndex = -1
        if (empty) return false
        val iSize = sequence.getLength()
        val bufferSize = signals.size
        for (i in 0 until iSize) {
            val s = sequence.getSignal(i)
            for (j in 0 until bufferSize) {
                if (signals[j] === s) {
                    matchSequenceIndex = i
                    matchBufferIndex = j
                    return true
                }
            }
        }
        return false
    }

    private fun colorForMode(colorMode: Byte): Int = if (colorMode.toInt() == 1) {
        Color.WHITE
    } else {
        Color.BLACK
    }

    companion object {
        private const val BLOCK_WIDTH = 16
    }
}
