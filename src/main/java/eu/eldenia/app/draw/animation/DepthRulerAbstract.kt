/*
 * Base class for sonar depth rulers. The constructor sizes text and builds paints from dimension
 * resources, onSizeChanged derives the ruler geometry from the view height, update and
 * updateWithOffset store the values to show, and draw renders the labels, ticks and a marker bar.
 * Subclasses choose tick depths and positions through the abstract hooks, which drawLabels and
 * drawTicks call once for each index up to labelCount - 1. Until onSizeChanged runs, rulerHeight
 * and labelSize stay 0.
 */
package eu.eldenia.app.draw.animation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.TypedValue
import eu.eldenia.app.draw.R
import eu.eldenia.app.draw.util.QuantityLabel
import eu.eldenia.app.draw.util.UnitSystem
import eu.eldenia.app.draw.util.drawOutlinedText

abstract class DepthRulerAbstract(
    val context: Context,
    depthRulerLabelTextAlign: Paint.Align,
    depthRulerLabelTextTypeface: Typeface,
    private val labelCount: Int
) {
    companion object {
        /**
         * Sentinel for an unset maxDepth, depth or timestamp.
         */
        private const val UNSET_VALUE = -1
        //fraction of intrinsic height of rule
        private const val TEXT_SIZE_RATIO = 0.035f

        fun getTextSizeRatio() = TEXT_SIZE_RATIO
    }

    val scaleWidth =
            context.resources.getDimensionPixelOffset(R.dimen.sonar_scale_width)
    val width get() = scaleWidth
    var origin = 0
    /**
     * Height between the top and bottom margins, set by onSizeChanged.
     */
    var rulerHeight = 0
        private set
    private var totalHeight = 0
    /**
     * Pixel spacing between ticks. This class never assigns it, and DepthRuler2013 sets it in
     * onSizeChanged.
     */
    protected var scale = 0f
    protected var labelSize = 0
        private set
    /**
     * Horizontal shift that draw applies to labels, ticks and the marker. Only updateWithOffset
     * sets it.
     */
    private var zeroDepthOffset = 0

    //paint for the current depth label
    protected val textPaint = Paint()
    //paint for time labels
    protected val timePaint = Paint()
    //paint for depth labels in ruler
    private val labelPaint = Paint()
    //paint for outlining the labels in ruler
    private val outlinePaint = Paint()
    //paint for the grid
    protected val gridPaint = Paint()

    private val markerPaint = Paint()

    protected var unitSystem = UnitSystem()
        private set
    protected val depthLabel = QuantityLabel(1)
    private val tickLabel = QuantityLabel(1, false)
    protected val secondaryLabel = QuantityLabel(2)
    /**
     * While this holds UNSET_VALUE, drawLabels uses 40 instead.
     */
    private var maxDepth = UNSET_VALUE.toFloat()
    protected var timestamp = -1L
        private set
    var labelsVisible = true
    /**
     * Starts true, so subclasses skip their readouts until setMarkerVisible(false) is called.
     */
    protected var markerVisible = true
        private set
    protected var hasSecondaryLabel = false
        private set
    protected val marginTop =
            context.resources.getDimensionPixelOffset(R.dimen.sonar_scale_margin_top)
    private val marginBottom =
            context.resources.getDimensionPixelOffset(R.dimen.sonar_scale_margin_bottom)
    protected val labelOffset: Float //label spacing when multiple labels are displayed
    /**
     * 1.5 dp truncated to whole pixels and never below 2. For example, density 1 gives 1, which is
     * raised to 2, and density 2 gives 3 with halfMarkerWidth 1.
     */
    protected var markerWidth: Int
        private set
    protected val halfMarkerWidth: Int
    protected val depthTextHeight: Int
    private val depthTextWidth: Int
    protected val timeTextHeight: Int
    protected val textBaseline: Float
    protected val tickLength: Int

    init {
        val depthTextSize = context.resources.getDimensionPixelOffset(R.dimen.sonar_depth_text)
        val timeTextSize = context.resources.getDimensionPixelOffset(R.dimen.sonar_time_text)

        val density = context.resources.displayMetrics.density
        // 3.6 times the depth text size; for example, 20 px text gives 72 px.
        labelOffset = depthTextSize * 3.6f
        markerWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1.5f,
            context.resources.displayMetrics
        ).toInt()
        if (markerWidth <= 1) {
            markerWidth = 2
        }
        halfMarkerWidth = markerWidth / 2

        textPaint.textSize = depthTextSize.toFloat()
        textPaint.textAlign = Paint.Align.RIGHT
        textPaint.isAntiAlias = true
        textPaint.color = Color.WHITE
        val bounds = Rect()
        // The height and width of the digit "7" at the depth text size are used as the text
        // measures.
        textPaint.getTextBounds("7", 0, 1, bounds)
        depthTextHeight = bounds.height()
        depthTextWidth = bounds.width()
        // Centers one line of text in the top margin. The result is negative when the font spacing
        // is larger than the margin.
        textBaseline =
                (context.resources.getDimension(R.dimen.sonar_scale_margin_top) - textPaint.fontSpacing) / 2
        tickLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, context.resources.displayMetrics).toInt()
        // Semi-transparent grey with alpha 178 out of 255.
        gridPaint.setARGB(178, 110, 110, 110)

        markerPaint.color = Color.GREEN
        markerPaint.style = Paint.Style.FILL
        // The marker starts fully transparent until setMarkerAlpha raises the alpha.
        markerPaint.alpha = 0

        timePaint.textSize = timeTextSize.toFloat()
        timePaint.textAlign = Paint.Align.RIGHT
        timePaint.isAntiAlias = true
        timePaint.color = Color.WHITE
        timePaint.getTextBounds("7", 0, 1, bounds)
        timeTextHeight = bounds.height()

        labelPaint.isAntiAlias = true
        labelPaint.color = Color.WHITE
        labelPaint.textAlign = depthRulerLabelTextAlign
        labelPaint.typeface = depthRulerLabelTextTypeface
        outlinePaint.isAntiAlias = true
        outlinePaint.color = Color.BLACK
        outlinePaint.style = Paint.Style.STROKE
        outlinePaint.strokeWidth = density
        // The outline shares its alignment and typeface with labelPaint so the stroke lines up
        // with the filled text. Its stroke width is one dp.
        outlinePaint.textAlign = depthRulerLabelTextAlign
        outlinePaint.typeface = depthRulerLabelTextTypeface
    }

    fun update(
            secondaryParam: Float, depth: Float, unitSystem: UnitSystem, timestamp: Long,
            maxDepth: Float, hasSecondaryLabel: Boolean
    ) {
        // Float.MIN_VALUE marks an absent secondary value, which is stored as NaN.
        secondaryLabel.setValue(
                if (secondaryParam != Float.MIN_VALUE) secondaryParam else Float.NaN)
        this.unitSystem = unitSystem

        depthLabel.setValue(depth)
        this.timestamp = timestamp
        this.maxDepth = maxDepth
        this.hasSecondaryLabel = hasSecondaryLabel
    }

    fun updateWithOffset(
        zeroOffset: Int,
        maxDepth: Float,
        unitSystem: UnitSystem,
        labelsVisible: Boolean,
        hasSecondaryLabel: Boolean
    ) {
        this.zeroDepthOffset = zeroOffset
        // Passes sentinels for the secondary value, depth and timestamp, so only the offset, max
        // depth, units and visibility carry data.
        update(
            Float.MIN_VALUE,
            UNSET_VALUE.toFloat(),
            unitSystem,
            UNSET_VALUE.toLong(),
            maxDepth,
            hasSecondaryLabel
        )
        this.labelsVisible = labelsVisible
        this.hasSecondaryLabel = hasSecondaryLabel
    }

    /**
     * Method used for recomputing ruler height and other metrics
     * based on the view size.
     *
     * @param origin    current x coordinate of the view's
     * top left corner
     * @param totalHeight current height of the view
     */
    open fun onSizeChanged(origin: Int, totalHeight: Int) {
        this.origin = origin
        // For example, height 800 with margins of 40 and 20 gives 740.
        this.rulerHeight = totalHeight - marginTop - marginBottom
        this.totalHeight = totalHeight
        // For example, height 1000 gives 35 px labels.
        labelSize = (totalHeight * TEXT_SIZE_RATIO).toInt()
        labelPaint.textSize = labelSize.toFloat()
        outlinePaint.textSize = labelSize.toFloat()
    }

    /**
     * Method for drawing the ruler and depth labels.
     *
     * @param canvas  Canvas instance for rendering
     * @param decimals   decimal precision
     */
    open fun draw(canvas: Canvas, decimals: Int = -1) {
        // Labels and ticks are drawn shifted left by the zero-depth offset. Ticks are drawn
        // second, so they paint over the labels.
        val allOffset = origin - zeroDepthOffset
        if (labelsVisible) {
            drawLabels(canvas, allOffset, marginTop, decimals)
            drawTicks(canvas, allOffset, marginTop)
        }

        if (markerVisible) {
            // The bar sits around marginTop + 4 * scale, which is the last tick in DepthRuler2013.
            // It runs from 5 px below that line minus markerWidth to 15 px below it, and ends 3 px
            // short of the right edge of the scale.
            canvas.drawRect(
                    allOffset.toFloat(),
                    marginTop + scale * 4 - markerWidth + 5,
                    origin + scaleWidth - zeroDepthOffset - 3.toFloat(),
                    marginTop + scale * 4 + 15,
                    markerPaint
            )
        }
    }

    protected fun drawLabels(canvas: Canvas, offsetX: Int, marginTop: Int, decimals: Int) {
        val maxDepth = if (maxDepth != UNSET_VALUE.toFloat())
            this.maxDepth
        else
            40.0f
        val labelX = labelX(offsetX)
        // The top label is always the literal "0". It is placed at tickBaseline instead of going
        // through depthForTick.
        drawOutlinedText(
            canvas, canvas, "0", labelX, tickBaseline(marginTop),
            outlinePaint, labelPaint
        )
        // The other labels start at index 1, and tickLabel formats each one in the current unit
        // system.
        for (i in 1 until labelCount) {
            tickLabel.setValue(depthForTick(maxDepth, i))

            drawOutlinedText(
                canvas,
                canvas,
                tickLabel.format(unitSystem, decimals),
                labelX,
                tickY(i),
                outlinePaint,
                labelPaint
            )
        }
    }

    protected open fun drawTicks(canvas: Canvas, offsetX: Int, marginTop: Int) {
        for (i in 0 until labelCount) {
            drawTick(canvas, offsetX, marginTop, i)
        }
    }

    fun setMarkerVisible(visible: Boolean) {
        markerVisible = visible
    }

    fun setMarkerAlpha(alpha: Int) {
        markerPaint.alpha = alpha
    }

    /**
     * Returns the depth shown at the tick index for the given maximum depth.
     */
    abstract fun depthForTick(maxDepth: Float, index: Int): Float

    /**
     * Returns the x of every ruler label, given the shifted origin.
     */
    abstract fun labelX(origin: Int): Float

    /**
     * Draws one tick. origin has already been shifted by the zero-depth offset.
     */
    abstract fun drawTick(canvas: Canvas, origin: Int, marginTop: Int, index: Int)

    /**
     * Returns the baseline y of the label at the index.
     */
    abstract fun tickY(index: Int): Float

    /**
     * Returns the baseline y of the top "0" label.
     */
    abstract fun tickBaseline(marginTop: Int): Float
}
