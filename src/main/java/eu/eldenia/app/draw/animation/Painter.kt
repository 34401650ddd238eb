/*
 * Draws one frame of the sonar view onto a Canvas: the background, the signal history split into
 * drawing ranges, a flasher cursor, an optional dial, zoom markers with depth labels, and the
 * depth ruler. setup must run first. It builds the paints, the renderers and the scheduler, which
 * drawSignals dereferences with !!, and setViewSize then sizes the text and background. draw
 * refreshes the DrawingRangeManager from the signal chain and picks the current signal.
 * drawSignals lays the ranges out right to left and queues them on the RenderingScheduler. Pointer
 * coordinates are written by setPointer and read during drawing under one lock.
 */
package eu.eldenia.app.draw.animation

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build

import com.elvishew.xlog.XLog
import com.lanreren.deeper.presentation.SonarData
import com.lanreren.deeper.presentation.SonarSignal

import eu.eldenia.app.draw.R
import eu.eldenia.app.draw.SonarSignalChain
import eu.eldenia.app.draw.render.BasicGroundRenderer
import eu.eldenia.app.draw.render.BasicSignalRenderer
import eu.eldenia.app.draw.render.CalloutsRenderer
import eu.eldenia.app.draw.render.DataRenderer
import eu.eldenia.app.draw.render.DetectedFishes
import eu.eldenia.app.draw.render.EmptyRenderer
import eu.eldenia.app.draw.render.RawRenderer
import eu.eldenia.app.draw.render.RenderDimensions
import eu.eldenia.app.draw.render.RenderMachinery
import eu.eldenia.app.draw.render.RenderOptions
import eu.eldenia.app.draw.render.WeedsRenderer
import eu.eldenia.app.draw.util.AtomicDouble
import eu.eldenia.app.draw.util.Compatibility
import eu.eldenia.app.draw.util.QuantityLabel
import eu.eldenia.app.simulation.SonarCallout
import eu.eldenia.common.utils.adapter.ViewTools

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class Painter {

    /**
     * All renderers stay null until setup creates them, and the drawing code assumes setup has
     * run.
     */
    private var groundRenderer: BasicGroundRenderer? = null
    private var weedsRenderer: WeedsRenderer? = null
    private var background: SonarBackground? = null
    private var fishes: DetectedFishes? = null
    private var signalRenderer: DataRenderer? = null
    private var rawRenderer: RawRenderer? = null
    private var emptyRenderer: EmptyRenderer? = null
    private var callouts: CalloutsRenderer? = null

    /**
     * Whole pixels per sample column, because setup truncates computeScale; computeScale's floor
     * of 2 divided by at most 1.3 keeps it at 1 or more.
     */
    var scale: Float = 0f
        private set
    private var dialLeftMargin: Float = 0f
    private var dialWeightRatio: Float = 0f

    private val gridPaint = Paint()
    private val markerPaint = Paint()
    private val textPaint = Paint()
    private val dashPaint = Paint()

    /**
     * Formatters for the depth values shown beside the two zoom markers.
     */
    private val topLabel = QuantityLabel(1)
    private val bottomLabel = QuantityLabel(1)

    /**
     * Reused scratch Path that Compatibility.drawDashedLine draws through on every frame.
     */
    private val path = Path()

    /**
     * Shared with DetectedFishes, and draw sets its flags from RenderOptions before each frame.
     */
    private val settings = RenderSettings()

    private val rangeManager = DrawingRangeManager()

    private var scheduler: RenderingScheduler? = null

    fun setup(context: Context, mode: Int) {
        val pointerColor = Color.rgb(255, 0, 19)//0xffff0013
        val strokeWidth = context.resources.getDimensionPixelSize(R.dimen.sonar_zoom_marker_thickness).toFloat()
        // Marker radius is 1.6666 stroke widths, so a 3 px stroke gives about 5 px; the same value
        // is the gap in the dash pattern below.
        markerRadius = strokeWidth * 1.6666f

        markerPaint.color = pointerColor
        markerPaint.isAntiAlias = true
        markerPaint.strokeWidth = strokeWidth
        markerPaint.style = Paint.Style.STROKE

        gridPaint.setARGB(198, 110, 110, 110)
        gridPaint.strokeWidth = strokeWidth * 0.6666f
        gridPaint.style = Paint.Style.STROKE


        dashPaint.color = pointerColor
        dashPaint.isAntiAlias = true
        dashPaint.style = Paint.Style.STROKE
        dashPaint.strokeWidth = strokeWidth
        // Dashes are one stroke width long, separated by markerRadius gaps and offset by one
        // stroke width.
        dashPaint.pathEffect = DashPathEffect(floatArrayOf(strokeWidth, markerRadius), strokeWidth)

        textPaint.color = pointerColor
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = context.resources.getDimensionPixelSize(R.dimen.sonar_time_text).toFloat()
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

        val resources = context.resources

        // The Theme overload of getDrawable exists from API 21; older platforms use the
        // single-argument form.
        separatorDrawable = if (Build.VERSION.SDK_INT < 21) resources.getDrawable(R.drawable.ice_fishing_separator) else {
            resources.getDrawable(R.drawable.ice_fishing_separator, resources.newTheme())
        }



        // Truncated to whole pixels, so for example 2.31 from computeScale becomes 2.
        scale = computeScale(context, mode).toInt().toFloat()

        val activityManager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // memoryClass is the per-app heap limit in megabytes; above 50 the raw buffer covers 1.5
        // display widths, otherwise 1.1.
        val capacityMultiplier: Double = if (activityManager.memoryClass > 50)
            1.5
        else
            1.1


        val extraPoints = 100 + 100

        // Rounded up to whole samples. For example, a 1080 px display, multiplier 1.5 and scale 3
        // give (200 + 1620) / 3 = 606.67, which becomes 607.
        val rawBufferSize = Math.ceil((extraPoints + capacityMultiplier * ViewTools.getDisplayWidth(context)) / scale.toDouble()).toInt()

        XLog.e("raw buffer size: $rawBufferSize")

        groundRenderer = BasicGroundRenderer()
        weedsRenderer = WeedsRenderer()
        fishes = DetectedFishes(DetectedFishes.createFishBitmaps(context), scale, settings)
        callouts = CalloutsRenderer(scale)
        // The signal renderer draws through the ground, weeds, fish and callout renderers, so it
        // is built after them.
        signalRenderer = BasicSignalRenderer(groundRenderer!!, weedsRenderer!!, fishes!!, callouts!!)
        rawRenderer = RawRenderer(rawBufferSize)
        emptyRenderer = EmptyRenderer()

        // The scheduler is bound to the raw renderer instance created just above.
        scheduler = RenderingScheduler(rawRenderer!!)

        // Kept so that a background supplied later through setBackground is prepared with the same
        // mode.
        this.mode = mode

        // emptyRenderer is not passed through prepare here.
        groundRenderer?.prepare(context, mode)
        weedsRenderer?.prepare(context, mode)
        fishes?.prepare(context, mode)
        signalRenderer?.prepare(context, mode)
        rawRenderer?.prepare(context, mode)
        callouts?.prepare(context, mode)

        scaleMarginBottom = resources.getDimensionPixelOffset(R.dimen.sonar_scale_margin_bottom)

        dialLeftMargin = resources.getDimensionPixelSize(R.dimen.sonar_dial_left_margin).toFloat()
        val dialWeight = resources.getInteger(R.integer.sonar_dial_weight)
        val dialRightMarginWeight = resources.getInteger(R.integer.sonar_dial_right_margin_weight)

        // Share of the dial among the dial and right-margin weights; weights 2 and 1 give 0.667.
        dialWeightRatio = dialWeight / (dialWeight + dialRightMarginWeight).toFloat()
    }

    private var mode: Int = 0

    /**
     * Relies on mode from setup, so it should be called after setup.
     */
    fun setBackground(context: Context, background: Bitmap) {
        this.background = SonarBackground(background)
        this.background?.prepare(context, mode)
    }

    /**
     * fish_small_height / width_ratio + 0.3 is floored and held at 2 or more, then divided by the
     * mode's size factor. For example, 12 / 4 + 0.3 = 3.3 floors to 3; in mode 5 this gives 3 /
     * 1.3 = 2.31.
     */
    private fun computeScale(context: Context, mode: Int): Float {
        val resources = context.resources
        val fishHeight = resources.getDimension(R.dimen.fish_small_height)
        val widthRatio = resources.getDimension(R.dimen.width_ratio)

        val roundedScale = Math.floor((fishHeight / widthRatio + 0.3f).toDouble()).toFloat()

        return Math.max(roundedScale, 2f) / getSizeFactor(mode)
    }

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    private var scaleMarginBottom: Int = 0

    fun setViewSize(left: Int, top: Int, right: Int, bottom: Int, width: Int, height: Int) {
        viewWidth = width
        viewHeight = height

        // Replaces the text size set in setup with one proportional to the view height.
        textPaint.textSize = height * DepthRulerAbstract.getTextSizeRatio() * 1.1f

        background?.updateRects(left, top, right, bottom, width, height)
    }


    private var pointerX: Float = 0f
    private var pointerY: Float = 0f
    private val lock = Any()


    /**
     * Both coordinates are written under the lock, so copyPointer never sees an x from one call
     * and a y from another.
     */
    fun setPointer(x: Float, y: Float) {
        synchronized(lock) {
            this.pointerX = x
            this.pointerY = y
        }
    }

    private var markerRadius: Float = 0f
    private var separatorDrawable: Drawable? = null
    private val point = PointF()

    /**
     * The top marker is stored as pointerX and the bottom marker as pointerY.
     */
    fun setZoomMarkers(top: Float, bottom: Float) = setPointer(top, bottom)

    fun setRawOffset(model: Int) = updateRange(model)

    private fun copyPointer(pointer: PointF) {
        synchronized(lock) {
            pointer.x = pointerX
            pointer.y = pointerY
        }
    }

    /**
     * When not mirrored, or before the view has a width, the bound is the view width plus TO_PAD.
     * When mirrored, it is the part left of the dial minus the flasher. For example, width 1000,
     * margin 40 and ratio 0.6 give 960 × 0.4 = 384; a 50 px flasher leaves 334.
     */
    private fun computeRightBound(mirrored: Boolean, flasher: VerticalFlasher?): Int {
        if (!mirrored || viewWidth <= 0) return viewWidth + TO_PAD
        val flasherWidth = flasher?.width ?: 0
        return ((viewWidth - dialLeftMargin) * (1f - dialWeightRatio)).toInt() - flasherWidth
    }

    /**
     * Converts the right bound into sample columns; for example, 334 / 3 truncates to 111.
     */
    fun computeMaxX(ro: RenderOptions, rm: RenderMachinery): Int {
        val rightBound: Int = computeRightBound(ro.isMirrored, rm.flasher)
        return (rightBound / scale).toInt()
    }

    fun draw(mode: Int,
             canvas: Canvas,
             ro: RenderOptions,
             rd: RenderDimensions,
             rm: RenderMachinery,
             outZoomVisible: AtomicBoolean,
             maxX: Int,
             baseDepth: Int,
             currentDepth: Int,
             rangeMarkings: DepthRulerAbstract,
             markingsRangeMaxDepth: AtomicDouble,
             startY: Int,
             signalChain: SonarSignalChain,
             pageStartIndex: Int,
             rangeMaxDepth: Long,
             waterTemperature: Float) {

        // The render settings flags follow isShowDepth and isShowWeeds respectively.
        settings.setAnimationEnabled(ro.isShowDepth)
        settings.setSoundEnabled(ro.isShowWeeds)

        background?.draw(canvas)

        rangeManager.update(signalChain)

        // Checks each range's end index in range order and keeps the first element that is not
        // null; this becomes the frame's current signal.
        val rawElement = (0 until rangeManager.rangeCount())
                .map { rangeManager.rangeAt(it).endIndex() }
                .map { signalChain.elementAt(it) }
                .firstOrNull { it != null }

        // The ruler marker is shown only while no water temperature is available (NaN).
        rangeMarkings.setMarkerVisible(waterTemperature.isNaN())

        drawSignals(mode, canvas, ro, rd, rm, outZoomVisible, maxX, baseDepth, currentDepth, signalChain, rangeMarkings, rangeManager, markingsRangeMaxDepth, rawElement, pageStartIndex, startY, scale, computeRightBound(ro.isMirrored, rm.flasher), rangeMaxDepth, waterTemperature)
    }

    private fun drawSignals(mode: Int,
                            canvas: Canvas,
                            ro: RenderOptions,
                            rd: RenderDimensions,
                            rm: RenderMachinery,
                            outZoomVisible: AtomicBoolean,
                            maxX: Int,
                            baseDepth: Int,
                            currentDepth: Int,
                            signalChain: SonarSignalChain,
                            rangeMarkings: DepthRulerAbstract,
                            rangeManager: DrawingRangeManager,
                            markingsRangeMaxDepth: AtomicDouble,
                            signal: SonarSignal?,
                            pageStartIndex: Int,
                            startY: Int,
                            scale: Float,
                            rightBound: Int,
                            rangeMaxDepth: Long,
                            waterTemperature: Float) {

        var detailSignal: SonarSignal? = signal

        // This is the starting state; the stale-signal check below can switch it off.
        var zoomVisible: Boolean = ro.isShowLabels && ro.isMirrored && !ro.isShowDial

        // Mirrored layouts give the flasher the gap width, and other layouts give it the full
        // flasher width.
        rm.flasher.setSize(if (ro.isMirrored) ro.flasherGap else ro.flasherWidth, rm.flasher.height)

        // Because run is inline, the return below leaves drawSignals itself.
        run {
            // With no ranges or no signal, the ruler is drawn for a fixed depth of 64 and, when
            // mirrored, the dial is drawn without data.
            if (rangeManager.rangeCount() == 0 || signal == null) {
                val labelPaddingLeft = if (!ro.isShowLabels || !(ro.isMetric || ro.isMirrored)) 0 else rm.flasher.width
                rangeMarkings.updateWithOffset(labelPaddingLeft, 64f, ro.unitSystem, true, ro.isInverted)

                if (ro.isMirrored) drawDetails(mode, canvas, maxX, currentDepth, null, rm)

                rangeMarkings.draw(canvas)

                return
            }

            // Non-mirrored compact layout; in this layout fish are also drawn over raw ranges.
            val iceFishing: Boolean = !ro.isMirrored && ro.isCompact

            val hasDetailedData = signal!!.detailedData != null

            // Without labels or detailed data, no detail signal is shown, and the flasher takes no
            // space.
            val showZoomFlasher = ro.isShowLabels && hasDetailedData
            if (!showZoomFlasher) detailSignal = null

            var rightShift = if (showZoomFlasher) rm.flasher.width else 0

            val spacingFactor = getSpacingFactor(mode)

            val sampleIndex = signalChain.size2()

            // Deepest signal over the columns visible right of the flasher, divided by 0.87 and
            // held at the spacing factor or more. For example, width 900, shift 60 and scale 3
            // cover 280 columns; with a chain size of 1000 the search starts at 720, and a depth
            // of 10 gives 11.49.
            val markedRangeMaxDepth = Math.max(spacingFactor, findMaxDepth(signalChain, Math.max(0, sampleIndex - Math.round((canvas.width - rightShift) / scale))) / 0.87f)

            markingsRangeMaxDepth.set(markedRangeMaxDepth)

            val unitsPerPixel = (currentDepth - startY) * markedRangeMaxDepth / rangeMarkings.rulerHeight

            var flasherSignalZoom: SonarSignal?
            if (!ro.isMirrored && ro.isShowLabels && rangeManager.rangeCount() > 1) {
                var cursorSignal: SonarSignal? = if (showZoomFlasher) {
                    detailSignal
                } else {
                    val secondDrawingRange = rangeManager.rangeAt(1)
                    // Assumes the second range's end element exists.
                    val partialSignal = signalChain.elementAt(secondDrawingRange.endIndex())!!
                    if (partialSignal.detailedData == null) null else partialSignal
                }
                val firstDrawingRange = rangeManager.rangeAt(0)
                val lastSignal = signalChain.elementAt(firstDrawingRange.startIndex())
                // A missing start signal counts as 0 ms, so the slide animation is treated as
                // still running.
                val lastTime = if (lastSignal == null) 0L else System.currentTimeMillis() - lastSignal.timestamp
                val animationGoing = lastTime < TimeUnit.SECONDS.toMillis(1)
                if (cursorSignal == null || !animationGoing) {
                    if (!showZoomFlasher) {
                        cursorSignal = null
                    }
                } else {
                    // slide the flasher in or out during the first second
                    val rawStep = lastTime.toFloat() / TimeUnit.SECONDS.toMillis(1)
                    val step: Float = if (showZoomFlasher) rawStep else 1f - rawStep
                    rightShift = (rm.flasher.width * step).toInt()
                }
                flasherSignalZoom = cursorSignal
            } else {
                flasherSignalZoom = detailSignal
            }

            // If the newest signal is over a second old, the detail and zoom views are turned off;
            // the flasher cursor survives only when the dial is shown.
            if (ro.isMirrored) {
                val drift = System.currentTimeMillis() - signal.timestamp

                // the latest signal is stale
                if (drift > TimeUnit.SECONDS.toMillis(1)) {
                    flasherSignalZoom = if (ro.isShowDial) flasherSignalZoom else null
                    detailSignal = null
                    zoomVisible = false
                }
            }

            // Copies both coordinates in one locked step before they are used.
            copyPointer(point)

            val pointerX = this.point.x
            val pointerY = this.point.y

            val verticalZoom = signal.source.verticalZoom

            // Pointer position below the label is scaled into depth. For example, (300 − 20) ×
            // 11.49 / 560 gives 5.745. Both values are divided by verticalZoom when passed on.
            val zoomYm = (pointerX - rd.labelHeight) * markedRangeMaxDepth / baseDepth.toFloat()
            val absoluteYm = (pointerY - rd.labelHeight) * markedRangeMaxDepth / baseDepth.toFloat()

            if (flasherSignalZoom != null) {
                // drawCursorAt adds this x to maxX − flasher width, so the flasher lands at maxX −
                // rightShift.
                drawCursorAt(mode, canvas,
                        rm.flasher.width - rightShift,
                        unitsPerPixel / verticalZoom,
                        flasherSignalZoom,
                        maxX, startY, rm)

                when (ro.isShowDial) {
                    false ->
                        rm.zoomFlasher.draw(mode, canvas,
                                rd.paddingBottom, rd.width, flasherSignalZoom,
                                zoomYm / verticalZoom, absoluteYm / verticalZoom)
                    true -> Unit
                }
            }

            // Ranges are laid out right to left from maxX − rightShift. For example, with a shift
            // of 60, lengths 100 then 50, and scale 3, the regions are [maxX−360, maxX−60] and
            // [maxX−510, maxX−360].
            if (ro.isShowDial) {
                val rightMargin = rightShift.toFloat()

                fishes!!.setRightMargin(rightShift)

                val rangeCount = rangeManager.rangeCount()

                var xOffset = rightMargin
                for (i in 0..rangeCount - 1) {
                    val range = rangeManager.rangeAt(i)
                    val width = scale * range.length()
                    val x = maxX - xOffset

                    // The offset advances before the renderer check, so a range of unknown type
                    // still leaves its gap.
                    xOffset += width

                    val region = RectF(x - width, startY.toFloat(), x, currentDepth.toFloat())

                    val renderer: DataRenderer? = rendererFor(range.type()) ?: continue

                    // Every range receives the same rangeX, computed from the page start and the
                    // right margin in columns.
                    val rangeX = (pageStartIndex + rightMargin / scale).toInt()

                    scheduler!!.schedule(renderer!!, canvas, region, range.asSequence(), unitsPerPixel, rangeX)

                    if (range.type() == DrawingRange.TYPE_RAW) {
                        when (iceFishing) {
                            true ->
                                scheduler!!.schedule(fishes!!, canvas, region, range.asSequence(), unitsPerPixel, rangeX)
                            false -> Unit
                        }
                    }

                    // Callouts are queued for every range that has a renderer, after that range's
                    // data.
                    scheduler!!.schedule(callouts!!, canvas, region, range.asSequence(), unitsPerPixel, rangeX)
                }

                // Flushed once after the loop, before the separator and the overlays are drawn.
                scheduler!!.flush()


                if (ro.isMirrored) {
                    val separatorWidth = 1
                    // The 1 px separator goes at the smaller of the last range's left edge and
                    // maxX − rightBound − flasher width.
                    val separatorX = Math.min(maxX - xOffset, (maxX - rightBound - rm.flasher.width).toFloat()).toInt()

                    val separator = separatorDrawable!!

                    separator.setBounds(separatorX, 0, separatorX + separatorWidth, currentDepth)

                    separator.draw(canvas)
                }
            }

            // The dial receives the detail signal only when the current signal carries detailed
            // data.
            if (ro.isMirrored) drawDetails(mode, canvas, maxX, currentDepth, if (!hasDetailedData) null else detailSignal, rm)

            // Reports to the caller whether the zoom overlay was drawn this frame.
            outZoomVisible.set(zoomVisible)

            val zoomBaseX = (maxX - rightShift).toFloat()

            if (zoomVisible) {
                canvas.drawLine(rd.paddingTop.toFloat(), rd.width.toFloat(), rd.paddingTop.toFloat(), rd.height.toFloat(), gridPaint)
                canvas.drawLine(rd.paddingBottom.toFloat(), rd.width.toFloat(), rd.paddingBottom.toFloat(), rd.height.toFloat(), gridPaint)

                canvas.drawLine(zoomBaseX, pointerX, maxX.toFloat(), pointerX, markerPaint)
                canvas.drawLine(zoomBaseX, pointerY, maxX.toFloat(), pointerY, markerPaint)

                canvas.drawLine(rd.paddingTop.toFloat(), rd.width.toFloat(), rd.paddingBottom.toFloat(), rd.width.toFloat(), markerPaint)
                canvas.drawLine(rd.paddingTop.toFloat(), rd.height.toFloat(), rd.paddingBottom.toFloat(), rd.height.toFloat(), markerPaint)

                val zoomTop = rd.paddingTop

                Compatibility.drawDashedLine(canvas, path, maxX - rightShift, pointerX, zoomTop, rd.width, dashPaint)
                Compatibility.drawDashedLine(canvas, path, maxX - rightShift, pointerY, zoomTop, rd.height, dashPaint)

                // Labels are inset by a quarter of the text size.
                val labelOffsetX = textPaint.textSize * 0.25f

                val labelXPosition = rd.paddingBottom + labelOffsetX
                topLabel.setValue(zoomYm)

                val topLabelInfo = topLabel.format(ro.unitSystem, mode)
                canvas.drawText(topLabelInfo, labelXPosition, rd.width + textPaint.textSize, textPaint)

                bottomLabel.setValue(absoluteYm)
                val bottomLabelInfo = bottomLabel.format(ro.unitSystem, mode)

                canvas.drawText(bottomLabelInfo, labelXPosition, rd.height - labelOffsetX, textPaint)
            }

            // The ruler shows zoom when the flasher is shown or when the layout is not mirrored.
            val rangeMarkingsShowZoom = showZoomFlasher || !ro.isMirrored

            rangeMarkings.updateWithOffset(rightShift, markedRangeMaxDepth, ro.unitSystem, rangeMarkingsShowZoom, ro.isInverted)

            // The temperature is passed to the ruler only when a water temperature is known.
            if (!java.lang.Float.isNaN(waterTemperature))
                rangeMarkings.update(signal.temperature, waterTemperature, ro.unitSystem, rangeMaxDepth, markedRangeMaxDepth, ro.isInverted)

            rangeMarkings.draw(canvas, mode)

            // The marker circles are drawn after the ruler so that they sit on top of it.
            if (zoomVisible) {
                canvas.drawCircle(rd.paddingBottom.toFloat(), rd.width.toFloat(), markerRadius, textPaint)
                canvas.drawCircle(rd.paddingBottom.toFloat(), rd.height.toFloat(), markerRadius, textPaint)

                canvas.drawCircle(zoomBaseX, pointerX, markerRadius, textPaint)
                canvas.drawCircle(zoomBaseX, pointerY, markerRadius, textPaint)
            }
        }
    }

    private fun drawDetails(mode: Int,
                            canvas: Canvas,
                            maxX: Int,
                            currentDepth: Int,
                            signal: SonarData?,
                            rm: RenderMachinery) {

        // Dial centre is midway across the dial's share of the width and halfway up above the
        // bottom margin. For example, maxX 1000, margin 40 and ratio 0.6 give x = 328;
        // currentDepth 700 and margin 20 give y = 340.
        val dialCentralX = dialLeftMargin + (maxX - dialLeftMargin) * dialWeightRatio * 0.5f
        val dialCentralY = (currentDepth - scaleMarginBottom) * 0.5f

        // Limited by 96% of the horizontal half-width and 85% of the vertical half-height; with
        // the values above this is min(276.48, 289) = 276.48.
        val maxSide = Math.min((dialCentralX - dialLeftMargin) * 0.96f, dialCentralY * 0.85f)

        val standardDialSize = ViewTools.dpToPixels(maxSide)

        // Converted sizes from 280 to 300 all become 288.
        val dialSize = if (standardDialSize in 280..300) 288 else standardDialSize

        rm.dial.draw(mode, canvas, signal, ViewTools.dpToPixels(dialCentralX), ViewTools.dpToPixels(dialCentralY), dialSize)
    }

    /**
     * Unknown range types return null, and the layout loop skips them.
     */
    private fun rendererFor(type: Int): DataRenderer? {
        return when (type) {
            DrawingRange.TYPE_SIGNAL -> signalRenderer
            DrawingRange.TYPE_RAW -> rawRenderer
            DrawingRange.TYPE_EMPTY -> emptyRenderer
            else -> null
        }
    }

    fun updateRange(remainingDepth: Int) {
        rawRenderer?.updateRange(remainingDepth)
    }

    /**
     * Fails if setup has not created the callouts renderer.
     */
    fun setCallouts(callouts: List<SonarCallout>?) {
        this.callouts!!.setCallouts(callouts)
    }

    companion object {

        /**
         * Extra pixels added beyond the view width when the layout is not mirrored.
         */
        private val TO_PAD = 200

        @SuppressLint("SwitchIntDef")
        private fun getSizeFactor(mode: Int): Float {
            when (mode) {
                4, 5, 6, 7 -> return 1.3f
            }
            return 1f
        }

        private fun drawCursorAt(mode: Int,
                                 canvas: Canvas,
                                 x: Int, depthOffset: Float,
                                 signal: SonarSignal,
                                 currentX: Int,
                                 baseDepth: Int,
                                 rm: RenderMachinery) {
            val drawX = currentX - rm.flasher.width + x
            rm.flasher.draw(mode, canvas, drawX, baseDepth, signal, 0f, depthOffset)
        }

        /**
         * Starts from 0.25 and skips null elements; a start index at or past the end returns 0.25.
         */
        private fun findMaxDepth(signalChain: SonarSignalChain,
                                 startIndex: Int): Float {
            val size = signalChain.size2()
            var maxDepth = 0.25f
            for (i in startIndex..size - 1) {
                val signal = signalChain.elementAt(i) ?: continue
                if (signal.depth > maxDepth) maxDepth = signal.depth
            }
            return maxDepth
        }

        @SuppressLint("SwitchIntDef")
        private fun getSpacingFactor(mode: Int): Float {
            when (mode) {
                4, 5, 6, 7 -> return 1.5f
            }
            return 3f
        }
    }
}
