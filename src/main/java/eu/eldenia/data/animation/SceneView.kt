/*
 * SceneView is a drawing view for the sonar scene. It passes layout sizes, settings and touch
 * input to a Renderer, which draws through a Painter. The constructors build the gesture detectors
 * and the painter background. setDataSource stores the data references. Once the view has a width,
 * onLayout builds the flashers, the RenderDimensions and the pointer positions. startRender then
 * hands all of that to _renderer.attach, either from onLayout or from setActive. Call
 * setDataSource before rendering starts, because startRender passes those fields on even if they
 * are still null.
 */
package eu.eldenia.data.animation

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import eu.eldenia.app.draw.R
import eu.eldenia.app.draw.animation.DialFlasher
import com.lanreren.android.OldScaleGestureDetector
import eu.eldenia.app.draw.animation.Painter
import eu.eldenia.app.draw.animation.RenderHandler
import eu.eldenia.app.draw.animation.SceneViewAbstract
import eu.eldenia.app.draw.animation.SonarRendererLoadListener
import eu.eldenia.app.draw.animation.VerticalFlasher
import eu.eldenia.app.draw.render.RenderDimensions
import eu.eldenia.app.draw.render.RenderMachinery
import eu.eldenia.app.draw.render.RenderOptions
import eu.eldenia.app.draw.render.RenderSettings
import eu.eldenia.app.draw.util.AtomicDouble
import eu.eldenia.app.model.SettingsConstants
import eu.eldenia.app.simulation.SonarCallout
import eu.eldenia.common.utils.adapter.DisplayUtils

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil
import kotlin.math.max

class SceneView : SceneViewAbstract {
    /**
     * Records that the caller wants rendering; if it becomes true before layout gives the view a
     * width, onLayout starts the render later.
     */
    private var active = false

    var _flasher: VerticalFlasher? = null
    private var rangeFlasher: VerticalFlasher? = null
    private var dialFlasher: DialFlasher? = null

    private var scaleDetector: ScaleGestureDetector? = null
    private var gestureDetector: GestureDetector? = null

    /**
     * Copied from renderOptions.isMirrored on each startRender; it stays false until the first
     * start and controls handleTouch and the flasher resize in setMenuHeight.
     */
    private var renderEnabled = false


    /**
     * Rectangle to clip the drawing to
     */
    private var clipLeft = 0
    private var clipTop = 0
    private var clipRight = 0
    private var clipBottom = 0

    /**
     * These stay null until setDataSource.
     */
    private var dataUri: Uri? = null
    private var scrollRange: AtomicInteger? = null
    private var scrollFocus: AtomicDouble? = null
    private var handler: RenderHandler? = null
    private var rendererLoadListener: SonarRendererLoadListener? = null

    /**
     * Zoom marker positions
     */
    internal var _localCopyOf_zoomMarkerTop: Float = 0.toFloat()
    internal var _localCopyOf_zoomMarkerBottom: Float = 0.toFloat()

    internal var rd: RenderDimensions = RenderDimensions()

    /**
     * Touch event handler
     */
    private val gestureConsumer = GestureConsumer(this)

    var _zoomFlasherVisible = AtomicBoolean(false)

    /**
     * Set by requestRedraw and shared by reference with the renderer through attach, so the
     * renderer reads the flag directly rather than through a call.
     */
    private val redrawRequested = AtomicBoolean(false)

    var _markingsRangeMaxDepth = AtomicDouble(0.0)

    var renderOptions: RenderOptions? = RenderOptions()
        private set
    var _sonarPainter: Painter = Painter()
    var _renderer = Renderer()

    val currentTimestamp: Long
        get() = _renderer.lastTimestamp

    /**
     * -1 means no model has been applied yet; the setter copies each new value into
     * _renderer.stride.
     */
    private var deeperModel = -1
        set(m) {
            field = m
            _renderer.stride = m
        }

    constructor(context: Context) : super(context) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize(context)
    }

    fun setDataSource(
        dataUri: Uri,
        scrollRange: AtomicInteger,
        scrollFocus: AtomicDouble,
        handler: RenderHandler,
        rendererLoadListener: SonarRendererLoadListener
    ) {
        this.dataUri = dataUri
        this.scrollRange = scrollRange
        this.scrollFocus = scrollFocus
        this.handler = handler
        this.rendererLoadListener = rendererLoadListener
    }

    fun requestRedraw() {
        redrawRequested.set(true)
    }

    /**
     * Unlike requestRedraw, this calls the renderer at once instead of setting the shared flag.
     */
    fun requestRender() = _renderer.requestRedraw()

    fun refresh() = requestRender()

    // the redraw request flag reaches the renderer as its blinker: the ruler's marker flashes on incoming data
    fun onDataReceived() = requestRedraw()

    fun reset() = resetWidth()

    fun setModel(model: Int) = changeModel(model)

    fun setViewport(left: Int, top: Int, right: Int, bottom: Int) = setClipRect(left, top, right, bottom)

    fun changeModel(model: Int) {
        // changeModel(3) applies model 3, and a second changeModel(3) does nothing;
        // changeModel(-1) always passes the first check and applies.
        if (deeperModel == -1 || deeperModel != model) {
            deeperModel = model
            applyDeeperModel(context, model)
        }
    }

    /**
     * All three constructors call this, so the detectors exist before handleTouch dereferences
     * them with !!. Both detectors report to the same gestureConsumer.
     */
    private fun initialize(context: Context) {
        scaleDetector = OldScaleGestureDetector(context, gestureConsumer)
        gestureDetector = GestureDetector(context, gestureConsumer)

        _sonarPainter.setBackground(
            context, BitmapFactory.decodeResource(
                context.resources,
                R.drawable.sonar_background
            )
        )
    }

    private fun applyDeeperModel(context: Context, model: Int) {
        _renderer.stride = model
        _sonarPainter.setup(context, model)
    }

    fun setRenderSettings(settings: RenderSettings) {
        renderOptions!!.setSettings(settings)
    }

    fun setClipRect(left: Int, top: Int, right: Int, bottom: Int) {
        clipLeft = left
        clipTop = top
        clipRight = right
        clipBottom = bottom

        // Sends the clip to the painter straight away, even before layout.
        _sonarPainter.setViewSize(clipLeft, clipTop, clipRight, clipBottom, width, heightOrig)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val resources = resources
        // Computed before super.onLayout, so a first layout with width 0 still counts as a rebuild
        // on the next pass.
        val rebuild = changed || width == 0
        super.onLayout(changed, left, top, right, bottom)

        if (rebuild && width > 0) {
            // initialize static:
            _renderer.detach()
            renderOptions!!.updateFromContext(context)

            val prefs = context.getSharedPreferences(SettingsConstants.preferencesName, Context.MODE_PRIVATE)
            _flasher = VerticalFlasher(
                renderOptions!!.flasherWidth,
                heightOrig - depthRangeMarginTop,
                prefs
            )

            // recalculate render sizes:
            rd.width =
                max(depthRangeMarginTop.toDouble(), ceil(rd.scale.toDouble()))
                    .toInt()
            rd.height = heightOrig - depthRangeMarginBottom
            rd.labelHeight = depthRangeMarginTop
            rd.labelWidth = depthRangeMarginTop + height
            rd.paddingTop =
                width - DisplayUtils.dpToPx(
                    context,
                    16
                ) - renderOptions!!.flasherGap -
                        resources.getDimensionPixelOffset(R.dimen.sonar_scale_width)
            // Integer arithmetic: flasherWidth 10 gives paddingTop - 25, and 9 gives paddingTop -
            // 22.
            rd.paddingBottom =
                rd.paddingTop - renderOptions!!.flasherWidth * 5 / 2

            // reinitialize objects dependent on those sizes:
            rangeFlasher =
                VerticalFlasher(
                    rd.paddingTop - rd.paddingBottom,
                    rd.height - rd.width,
                    prefs
                )
            dialFlasher = DialFlasher(context)

            // calculate some params for pointer():
            _localCopyOf_zoomMarkerTop =
                rd.labelHeight + (rd.labelWidth - rd.labelHeight) * 0.65f
            _localCopyOf_zoomMarkerBottom =
                rd.labelHeight + (rd.labelWidth - rd.labelHeight) * 0.9f

            _sonarPainter.setPointer(_localCopyOf_zoomMarkerTop, _localCopyOf_zoomMarkerBottom)

            // The clip counts as set only when clipLeft and clipTop are both nonzero; otherwise
            // the painter gets the full width and heightOrig as the size.
            if (clipLeft != 0 && clipTop != 0) {
                _sonarPainter.setViewSize(
                    clipLeft,
                    clipTop,
                    clipRight,
                    clipBottom,
                    width,
                    heightOrig
                )
            } else {
                _sonarPainter.setViewSize(width, heightOrig, 0, 0, width, heightOrig)
            }

            if (active) {
                startRender()
            }
        }
    }

    /**
     * Repeated true calls do not start a second render. A true call before layout only records the
     * flag.
     */
    fun setActive(value: Boolean) {
        if (value) {
            if (width > 0 && !active) {
                startRender()
            }
            active = true
        } else {
            active = false
            _renderer.detach()
            // Resets the shared scroll position so a later start begins from 0.0.
            if (scrollFocus != null) scrollFocus!!.value = 0.0
        }
    }

    private fun startRender() {
        // resolveCache may return a different options object, which replaces the stored one. The
        // flasher !! calls depend on onLayout having built the flashers, which its width guard
        // ensures.
        renderOptions = renderOptions!!.resolveCache(context)

        renderEnabled = renderOptions!!.isMirrored
        _renderer.attach(
            context, holder,
            _sonarPainter,
            renderOptions!!,
            rd, RenderMachinery(_flasher!!, rangeFlasher!!, dialFlasher!!), _zoomFlasherVisible,
            dataUri, scrollRange, scrollFocus, handler, width, height, heightOrig, depthRuler, _markingsRangeMaxDepth,
            depthRangeMarginTop, redrawRequested, rendererLoadListener
        )
    }

    fun clearRender() {
        _renderer.requestRedraw()
    }

    /**
     * Stores the scale and recomputes rd.width from it.
     */
    fun setMenuHeight(menuHeight: Float) {
        rd.scale = menuHeight

        val oldWidth = rd.width
        rd.width =
            max(depthRangeMarginTop.toDouble(), ceil(menuHeight.toDouble())).toInt()

        // reinitialize objects dependent on those sizes:
        if (renderEnabled && oldWidth != rd.width && rangeFlasher != null) {
            rangeFlasher!!.setSize(
                rangeFlasher!!.width,
                rd.height - rd.width
            )
            _renderer.requestRedraw()
        }
    }

    fun handleTouch(event: MotionEvent): Boolean {
        // Touch is ignored until a render has started with isMirrored options.
        if (!renderEnabled) return false

        val scaleHandled = scaleDetector!!.onTouchEvent(event)
        val gestureHandled = gestureDetector!!.onTouchEvent(event)

        // The non-short-circuit or still lets both detectors see every event, whatever the other
        // returned.
        return scaleHandled or gestureHandled
    }

    fun setCallouts(callouts: List<SonarCallout>?) {
        _sonarPainter.setCallouts(callouts)
    }
}
