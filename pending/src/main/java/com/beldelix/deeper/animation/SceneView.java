/*
 * Lays out a sonar plot on a SurfaceView and drives a Renderer thread that paints it with a shared
 * Painter. onLayout reloads render options, builds the flashers and RenderDimensions, places the
 * initial depth range and restarts rendering when active. setActive and startRendering bind the
 * renderer to the holder and pass it the data source from bindData. Touch events go, in
 * ice-fishing mode only, to a gesture detector and a scale detector that share one
 * GestureConsumer, which moves or resizes rangeStart..rangeEnd, hands the range to the painter and
 * requests a redraw.
 */
package com.beldelix.deeper.animation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.crashlytics.android.Crashlytics;
import com.lanreren.android.OldScaleGestureDetector;
import com.lanreren.util.AtomicDouble;
import com.lanreren.util.UnitSystem;
import com.beldelix.utilities.DisplayUtils;
import com.beldelix.utilities.MathUtils;
import com.beldelix.utilities.deeper.SettingsUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SceneView extends SceneViewAbstract {
    RenderDimensions dimensions = new RenderDimensions();
    /**
     * Pixel rows of the selected depth range; the gesture code keeps them inside
     * plotTop..plotBottom and pushes them to the painter with setPoint.
     */
    float rangeStart; // top pixel
    float rangeEnd; // bottom pixel
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private boolean touchEnabled;
    private int cropLeft, cropTop, cropRight, cropBottom;
    //storage
    private Uri dataUri;
    private AtomicInteger sampleCount;

    /** Current vertical position inside the sample data. */
    private AtomicDouble positionValue;
    private RenderHandler renderHandler;

    /**
     * Whether rendering is currently requested.
     */
    private boolean active = false;

    public SceneView(Context context) {
        super(context);
        initGestures(context);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }

    public SceneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures(context);
    }

    /**
     * The values reach the renderer only in startRendering, so a later call takes effect on the
     * next restart; a null dataUri makes Renderer.run use the live session.
     */
    public void bindData(Uri dataUri, AtomicInteger sampleCount, AtomicDouble positionValue,
                             RenderHandler renderHandler) {
        this.dataUri = dataUri;
        this.sampleCount = sampleCount;
        this.positionValue = positionValue;
        this.renderHandler = renderHandler;
    }

    /**
     * Handed to the renderer as frameFlag and on to Painter.draw; the gesture handlers act only
     * while it is true.
     */
    AtomicBoolean gesturesEnabled = new AtomicBoolean(false);
    /**
     * Handed to the renderer as its pendingUpdate, so cancel makes the depth marks flash on a
     * following frame.
     */
    private AtomicBoolean cancelRequested = new AtomicBoolean(false);

    /**
     * Handed to the renderer as zoom; onScale divides the plot height by it to get the minimum
     * range height.
     */
    AtomicDouble scaleFactor = new AtomicDouble(0.0);
    private RenderOptions renderOptions = new RenderOptions();
    
    /**
     * Field initializers run before the constructor bodies, so painter and gestureConsumer already
     * exist when initGestures uses them.
     */
    Painter painter = new Painter();
    Renderer renderer = new Renderer();

    public void cancel() {
        cancelRequested.set(true);
    }

    private void initGestures(Context context) {
        scaleDetector = new OldScaleGestureDetector(context, gestureConsumer);
        gestureDetector = new GestureDetector(context, gestureConsumer);
        painter.init(context);
    }

    VerticalFlasher topFlasher = null;
    private VerticalFlasher bottomFlasher = null;
    private DialFlasher dial = null;

    public void setRenderSettings(RenderSettings settings) {
        this.renderOptions.settings = settings;
    }

    public void setCrop(int left, int top, int right, int bottom) {
        cropLeft = left;
        cropTop = top;
        cropRight = right;
        cropBottom = bottom;

        // Before the first layout viewWidth and viewHeight are still 0; onLayout applies the crop
        // again once the sizes are known.
        painter.setSize(cropLeft, cropTop, cropRight, cropBottom, viewWidth, viewHeight);
    }

    private GestureConsumer gestureConsumer = new GestureConsumer(this);

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final Resources resources = getResources();
        // Captured before super.onLayout fills viewWidth, so a layout after invalidateLayout still
        // counts as forced.
        boolean forced = changed || viewWidth == 0;
        super.onLayout(changed, left, top, right, bottom);

        if (forced && viewWidth > 0) {
            // Renderer.start ignores calls while bound, so the renderer is stopped here and
            // restarted below with the new layout.
            renderer.stop();
            renderOptions.loadSettings(getContext());

            topFlasher = new VerticalFlasher(this, renderOptions.markerSize, viewHeight - topPadding); // full range
            dimensions.menuBottom = (int) Math.max(topPadding, Math.ceil(dimensions.menuHeight));
            dimensions.bottomEdge = viewHeight - bottomPadding;
            // The plot column sits left of a 16 dp margin, the label offset and the scale offset,
            // and is 2.5 marker sizes wide; markerSize 20 gives labelOffset 30 and plotLeft =
            // plotRight - 50.
            dimensions.plotRight  = viewWidth - DisplayUtils.dpToPx(getContext(), 16) -
                    renderOptions.labelOffset - // offset
                    resources.getDimensionPixelOffset(R.dimen.plot_scale_offset); // scale
            dimensions.plotLeft  = dimensions.plotRight - renderOptions.markerSize * 5/2;
            bottomFlasher = new VerticalFlasher(this, dimensions.plotRight - dimensions.plotLeft,
                    dimensions.bottomEdge - dimensions.menuBottom);
            dial = new DialFlasher(getContext());

            dimensions.plotTop = topPadding;
            dimensions.plotBottom = topPadding + plotHeight;

            // The initial range spans 65% to 90% of the plot height; plotTop 40 and plotBottom 440
            // give rows 300 to 400.
            rangeStart = (float) (dimensions.plotTop + 0.65f*(dimensions.plotBottom - dimensions.plotTop));
            rangeEnd   = (float) (dimensions.plotTop + 0.9f*(dimensions.plotBottom - dimensions.plotTop));
            painter.setPoint(rangeStart, rangeEnd);

            // A zero left or top crop counts as no crop, so the full view size is used.
            if (cropLeft == 0 || cropTop == 0) {
                painter.setSize(viewWidth, viewHeight, 0, 0, viewWidth, viewHeight);
            } else {
                painter.setSize(cropLeft, cropTop, cropRight, cropBottom, viewWidth, viewHeight);
            }
            if (active) {
                startRendering();
            }
        }
    }

    public void setActive(boolean active) {
        if (active) {
            // Before the first layout only the flag is set, and onLayout starts rendering once the
            // width is known; a repeated true does nothing.
            if (viewWidth > 0 && !this.active) {
                startRendering();
            }
            this.active = true;
        } else {
            this.active = false;
            renderer.stop();
        }
    }

    private void startRendering() {
        renderOptions = renderOptions.resolveOptions(getContext());
        touchEnabled = renderOptions.iceFishing;

        RenderMachinery machinery = new RenderMachinery(topFlasher, bottomFlasher, dial);
        renderer.start(getContext(), getHolder(), painter, renderOptions, dimensions, machinery,
                gesturesEnabled, dataUri, sampleCount, positionValue, renderHandler, viewWidth, plotHeight, viewHeight,
                depthMarks, scaleFactor, topPadding, cancelRequested);
    }
    
    public void redraw() {
        renderer.requestRedraw();
    }

    public void setMenuHeight(float height) {
        this.dimensions.menuHeight = height;

        // update bottom
        final int old = dimensions.menuBottom;
        // menuBottom never goes above topPadding; the bottom flasher is resized and redrawn only
        // when touch is on, the value moved and the flasher exists.
        dimensions.menuBottom = (int) Math.max(topPadding, Math.ceil(height));
        if (touchEnabled && old != dimensions.menuBottom && bottomFlasher != null) {
            bottomFlasher.setSize(bottomFlasher.getWidth(), dimensions.bottomEdge - dimensions.menuBottom);
            renderer.requestRedraw();
        }
    }

    public boolean handleTouch(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        // The non-short-circuit | makes both detectors see every event, even when the first
        // consumes it.
        return scaleDetector.onTouchEvent(event) | gestureDetector.onTouchEvent(event);
    }

    /**
     * Helps {@link SceneView} scaling / panning flashers and depth range by consuming gestures
     * from delegated on touch event.
     */
    static class GestureConsumer extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {
        final SceneView view;

        GestureConsumer(SceneView view) {
            this.view = view;
        }

        /**
         * Returns a at t = 1 and the pivot b at t = 0, so t is the share of the distance from b
         * that remains; lerp(100, 200, 0.5) = 150.
         */
        private float lerp(float a, float b, float t) {
            return b - (b - a)*t;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!isInFlasherArea(e.getX(), e.getY())) {
                return false;
            } else {
                boolean result = true;
                // Recenters the range on the tap while keeping its height, clamped to the plot:
                // range 300..400 in plot 40..440 tapped at 430 becomes 340..440.
                float range = (view.rangeEnd - view.rangeStart)/2;
                float y = MathUtils.clamp(e.getY(), view.dimensions.plotTop + range, view.dimensions.plotBottom - range);
                view.rangeStart = y - range;
                view.rangeEnd = y + range;
                view.painter.setPoint(view.rangeStart, view.rangeEnd);
                view.renderer.requestRedraw();
                return result;
            }
        }

        /**
         * True within the plot rows in the right-hand band as wide as the top flasher plus the
         * depth marks; topFlasher is set in onLayout.
         */
        private boolean isInFlasherArea(float x, float y) {
            return view.gesturesEnabled.get() &&
                    view.dimensions.plotTop <= y && y <= view.dimensions.plotBottom &&
                    view.viewWidth - view.topFlasher.getWidth() - view.depthMarks.getWidth() <= x;
        }

        private boolean isInPlotArea(float x, float y) {
            return view.gesturesEnabled.get() &&
                    view.dimensions.plotTop <= y && y <= view.dimensions.plotBottom &&
                    view.dimensions.plotLeft <= x && x <= view.dimensions.plotRight;
        }

        /**
         * State shared by the callbacks of one gesture. gestureMode values are 0 undecided, 1
         * flasher drag, 3 plot drag, -2 pinch begun, 2 flasher pinch, 4 plot pinch, and -1
         * rejected until the next onDown or onScaleEnd.
         */
        private float lastFocusY = Float.NaN;
        private float lastScale = 1;
        private int gestureMode = 0;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            boolean consumed = false;
            boolean drag = false;

            // The mode is chosen once per gesture, from the first scroll whose start and current
            // points lie in the same area; while a pinch runs (-2, 2 or 4), scrolling is ignored.
            if (gestureMode == 0) {
                if (isInFlasherArea(e1.getX(), e1.getY()) && isInFlasherArea(e2.getX(), e2.getY())) {
                    gestureMode = 1;
                } else if (isInPlotArea(e1.getX(), e1.getY()) && isInPlotArea(e2.getX(), e2.getY())) {
                    gestureMode = 3;
                } else {
                    return false;
                }
            }

            float delta = 0f;
            if (gestureMode == 1) {
                if (isInPlotArea(e2.getX(), e2.getY())) {
                    gestureMode = -1;
                    return false;
                }
                // distanceY is the previous Y minus the current Y, so the range follows the
                // finger; the clamp stops it at plotTop or plotBottom.
                delta = MathUtils.clamp(distanceY, view.rangeEnd - view.dimensions.plotBottom, view.rangeStart - view.dimensions.plotTop);
                drag = true;
            } else if (gestureMode == 3) {
                if (isInFlasherArea(e2.getX(), e2.getY())) {
                    gestureMode = -1;
                    return false;
                }
                float yRange = view.rangeEnd - view.rangeStart;
                float yDomain = view.dimensions.plotBottom - view.dimensions.plotTop;
                // Plot drags move the range against the finger, scaled by range height over plot
                // height: with a 100 px range in a 400 px plot, a 40 px upward drag moves the
                // range 10 px down.
                float d = distanceY*(yRange/yDomain);
                delta = -MathUtils.clamp(d,
                        view.dimensions.plotTop - view.rangeStart,
                        view.dimensions.plotBottom - view.rangeEnd);
                drag = true;
            }
            if (drag) {
                view.rangeStart -= delta;
                view.rangeEnd -= delta;
                view.painter.setPoint(view.rangeStart, view.rangeEnd);
                view.renderer.requestRedraw();
                consumed = true;
            }
            return consumed;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            gestureMode = 0;
            return super.onDown(e);
        }
        
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            switch (gestureMode) {
                case -2:
                case 0:
                case 2:
                case 4:
                    break;
                default:
                    return false;
            }
            boolean consumed = true;
            float focusY = detector.getFocusY();
            float focusX = detector.getFocusX();
            // The first focus fixes the pinch area; a focus that later lands in the other area
            // rejects the gesture.
            if (isInFlasherArea(focusX, focusY)) {
                if (gestureMode == 4) {
                    gestureMode = -1;
                    return false;
                }
                gestureMode = 2;
            } else if (isInPlotArea(focusX, focusY)) {
                if (gestureMode == 2) {
                    gestureMode = -1;
                    return false;
                }
                gestureMode = 4;
            } else {
                gestureMode = -1;
                return false;
            }

            float scale = lastScale*detector.getScaleFactor();
            // The first event after onScaleBegin only records the focus and factor, and that
            // factor is folded into the next event's scale.
            if (Float.isNaN(lastFocusY)) {
                lastScale = scale;
                lastFocusY = focusY;
                return consumed;
            }

            float scaleCompensation = 1f;
            if (gestureMode == 4) {
                // compensate for the focus range
                scaleCompensation = (view.rangeStart - view.rangeEnd)/
                        (view.dimensions.plotBottom - view.dimensions.plotTop);
            }
            if (gestureMode == 4) {
                // plot area scales inversely
                scale = 1/scale;
            }

            /* Determine position and movement of a "bounding box of the fingers around pivot".
               .- lastMove  -.  .-  move  -.    lastFocus +  lastSpan/2
                |            |  |          |
                |            |  |          |
                |     *lastFocus  *focus   |
                |            |  |          |
                |            |  |          |
               .- lastSpan -.   .- span  -.
             */
            float span  = 0.5f*detector.getCurrentSpanY();
            // These are half the finger box's height now and at the previous event; move1 and
            // move2 are how far its top and bottom edges moved.
            float span2 = 0.5f*detector.getPreviousSpanY();
            float top2 = lastFocusY - span2;
            float bottom2 = lastFocusY + span2;
            float top1 = focusY - span;
            float bottom1 = focusY + span;
            float move1 = top1 - top2;
            float move2 = bottom1 - bottom2;

            // The shared translation is the smaller edge move when both edges move the same way,
            // else 0: top +10 and bottom +30 give move 10 and scaleDelta 20.
            float move = 0;
            if (move1 > 0 && move2 > 0) {
                move = Math.min(move1, move2);
            } else if (move1 < 0 && move2 < 0) {
                move = Math.max(move1, move2);
            }

            float scaleDelta = Math.abs(move2 - move1);
            if (scaleDelta < 1e-6) { // no scale change
                view.rangeStart += scaleCompensation*move;
                view.rangeEnd += scaleCompensation*move;
                view.painter.setPoint(view.rangeStart, view.rangeEnd);
            } else {
                // determine what point to scale
                float zoomY;
                if (gestureMode == 4) {
                    // divider opens upwards always
                    float normalizedTop = (focusY - view.dimensions.menuBottom)/(view.dimensions.bottomEdge - view.dimensions.menuBottom);
                    zoomY = MathUtils.interpolate(view.rangeStart, view.rangeEnd, normalizedTop);
                } else { // if opening downwards
                    // The point whose movement is zero when the box stretches linearly: top -10
                    // and bottom +10 on a new 100 px box give 10 × 100 / 20 = 50, the middle.
                    float normalized = Math.abs(move1)*(bottom1 - top1)/scaleDelta;
                    zoomY = top1 + normalized;
                    // outside the range, use its middle
                    if (!(view.rangeStart < zoomY && zoomY < view.rangeEnd))
                        zoomY = 0.5f*(view.rangeStart + view.rangeEnd);
                }

                float start = lerp(view.rangeStart, zoomY, scale) + scaleCompensation*move;
                float end = lerp(view.rangeEnd, zoomY, scale) + scaleCompensation*move;

                // min range
                float diff = (float) ((view.dimensions.plotBottom - view.dimensions.plotTop)/view.scaleFactor.get()) - (end - start);
                if (diff > 0) {
                    start -= diff/2;
                    end += diff/2;
                }
                // don't let the range fly off top
                diff = view.dimensions.plotTop - start;
                if (diff > 0) {
                    start += diff;
                    end += diff;
                }
                // don't let the range fly off bottom
                diff = view.dimensions.plotBottom - end;
                // When the range is pushed past the bottom it shifts up, but start stops at
                // plotTop, so a range taller than the plot is cut.
                if (diff < 0) {
                    end += diff;
                    start = Math.max(view.dimensions.plotTop, start + diff);
                }
                // When start lands exactly on menuBottom, end is blended with its old value
                // through interpolate at 0.2; when end is exactly unchanged, start is blended the
                // same way.
                if (gestureMode == 4) { // extra effects
                    if (start == view.dimensions.menuBottom) {
                        // smooth top of range when on top
                        end = MathUtils.interpolate(view.rangeEnd, end, 0.2f);
                    } else if (end == view.rangeEnd) {
                        // smooth bottom of range when on bottom
                        start = MathUtils.interpolate(view.rangeStart, start, 0.2f);
                    }
                }

                view.rangeStart = start;
                view.rangeEnd = end;
                view.painter.setPoint(view.rangeStart, view.rangeEnd);
            }
            lastScale = 1;
            lastFocusY = focusY;
            view.renderer.requestRedraw();
            return consumed;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastFocusY = Float.NaN;
            lastScale = 1;
            // -2 overrides any scroll mode, so the pinch owns the gesture and onScroll stops
            // dragging.
            gestureMode = -2;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            lastFocusY = Float.NaN;
            lastScale = 1;
            // Back to undecided, so a following scroll can choose a drag mode.
            gestureMode = 0;
        }
    }

    /**
     * Pixel edges set in onLayout and setMenuHeight; the renderer gets this same instance, so
     * later changes reach drawing without a restart.
     */
    public static class RenderDimensions {
        float menuHeight;
        int menuBottom;
        int bottomEdge;
        int plotRight;
        int plotLeft;
        int plotBottom;
        int plotTop;
    }

    // various gadgets used to draw sonar data
    public static class RenderMachinery {
        final VerticalFlasher topFlasher;
        final VerticalFlasher bottomFlasher;
        final DialFlasher dial;

        RenderMachinery(VerticalFlasher topFlasher, VerticalFlasher bottomFlasher, DialFlasher dial) {
            this.topFlasher = topFlasher;
            this.bottomFlasher = bottomFlasher;
            this.dial = dial;
        }
    }

    public static class RenderOptions implements Cloneable {
        UnitSystem units = null;
        boolean iceFishing = false;
        boolean verticalFlasher = true;
        boolean nightFishing = true;
        boolean sonarView = true;
        boolean showFishIcons = false;
        boolean showFishDepth = true;
        int markerSize;
        int labelOffset;
        RenderSettings settings = new RenderSettings(true);

        /**
         * Copy that resolveOptions reloads from preferences and compares against this object.
         */
        private RenderOptions cachedOptions;

        public void loadSettings(Context context) {
            markerSize = context.getResources().getDimensionPixelOffset(R.dimen.side_marker_size);
            labelOffset = markerSize*3/2;

            loadPreferences(context);

            // create second copy
            cachedOptions = null;
            // Cleared first so the clone's own cachedOptions is null and copies never chain.
            cachedOptions = copy();
        }

        /**
         * Reloads preferences into the cached copy. If any compared flag differs, that copy gets a
         * fresh cache of its own and is returned for the caller to keep; otherwise this is
         * returned. Renderer calls it every frame.
         */
        public RenderOptions resolveOptions(Context context) {
            RenderOptions result = this;
            cachedOptions.loadPreferences(context);
            if (!this.sameAs(cachedOptions)) {
                cachedOptions.cachedOptions = null;
                cachedOptions.cachedOptions = cachedOptions.copy();
                result = cachedOptions;
            }
            return result;
        }

        private boolean sameAs(RenderOptions options) {
            // markerSize, labelOffset and settings are not compared, so they never cause a switch.
            return this.units.getType() == options.units.getType() &&
                    this.iceFishing == options.iceFishing &&
                    this.verticalFlasher == options.verticalFlasher &&
                    this.nightFishing == options.nightFishing &&
                    this.sonarView == options.sonarView &&
                    this.showFishIcons == options.showFishIcons &&
                    this.showFishDepth == options.showFishDepth;
        }

        private void loadPreferences(Context context) {
            SharedPreferences settings = SettingsUtils.getPreferences(context);

            if (units == null) {
                units = new UnitSystem();
            }
            units.load(context, settings.getInt("units", 0));
            // With settings disabled, iceFishing and verticalFlasher are false and nightFishing is
            // true whatever is stored; otherwise nightFishing is false only when ice fishing is on
            // and the stored value is not 1.
            iceFishing = (this.settings.enabled && settings.getInt("ice_fishing", 0) == 1);
            verticalFlasher = (this.settings.enabled && (iceFishing || settings.getInt("vertical_flasher", 1) == 1));
            nightFishing = (!this.settings.enabled || !iceFishing || settings.getInt("nightFishing", 1) == 1);
            sonarView = settings.getInt("visualization", 0) == 0;
            showFishIcons = settings.getBoolean("fishIcons", false);
            showFishDepth = settings.getInt("fish_depth", 1) == 1;
        }

        private RenderOptions copy() {
            RenderOptions options = this;
            try {
                options = (RenderOptions) super.clone();
                // super.clone is shallow, so units is dropped and loadPreferences later builds a
                // separate UnitSystem instead of changing a shared one.
                options.units = null;
            } catch (CloneNotSupportedException e) {
                Crashlytics.logException(e);
            }
            return options;
        }
    }

    public static class RenderSettings {
        /**
         * When false, loadPreferences forces the ice-fishing related flags to their defaults.
         */
        public final boolean enabled;

        public RenderSettings(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
