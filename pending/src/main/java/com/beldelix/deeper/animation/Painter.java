/*
 * Draws one sonar frame: the background, the signal columns laid out per drawing range, the
 * vertical flasher, the cursor overlay with depth labels, and the depth range marks. init builds
 * the paints, the renderers and the scheduler, so it has to run before setSize or draw. Each draw
 * first calls release on the raw renderer, then rebuilds the drawing ranges from the chain.
 * drawSignal then picks the signal shown in the flasher, works out the depth scale, and schedules
 * each range on the renderer chosen by the range type. The cursor point can arrive from another
 * thread, so it is held under a lock.
 */
package com.beldelix.deeper.animation;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.crashlytics.android.Crashlytics;
import com.lanreren.deeper.SonarSignal;
import com.lanreren.deeper.SonarSignalChain;
import com.lanreren.deeper.presentation.SonarData;
import com.lanreren.deeper.ui.ViewTools;
import com.lanreren.util.AtomicDouble;
import com.lanreren.util.Compatibility;
import com.lanreren.util.QuantityLabel;

import java.util.concurrent.atomic.AtomicBoolean;

public class Painter {

    /**
     * A fixed depth span. visibleDepth divides it by pixelsToDepth, and the cursor depths are
     * divided by it to get flasher fractions; the no-data branch uses the same value as its depth.
     */
    private static final float HEIGHT_METERS = 41.44f;

    /**
     * Reused on every frame to format the cursor's top and bottom depths, so drawing needs no new
     * label objects.
     */
    final QuantityLabel topLabel = new QuantityLabel(1);
    final QuantityLabel bottomLabel = new QuantityLabel(1);


    private int viewWidth;
    private int viewHeight;
    /**
     * The fraction center/(center+transition) read from two integer resources; for example, 3 and
     * 1 give 0.75. computeLimit and drawDepthScale both use it to divide the width.
     */
    private float ratio;

    private SonarBackground background;

    private DataRenderer processedRenderer;
    private DataRenderer groundRenderer;
    private DetectedFishes fishes;
    private DataRenderer rawRenderer;
    private EmptyRenderer emptyRenderer;
    private RenderingScheduler scheduler;

    private final Paint gridPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Paint dashPaint = new Paint();
    /**
     * Dot radius for the cursor ends, and also the gap length of the dash pattern.
     */
    private float radius;
    /**
     * pointX and pointY are written by setPoint and read by fillPoint, both inside
     * synchronized(lock).
     */
    private float pointX;
    private float pointY;
    /**
     * The number of pixels per signal column, truncated to a whole number and never below 2 (see
     * computeDensity); segment widths and buffer sizes are divided by it.
     */
    private float density;
    final Path path = new Path();

    private int topOffset;
    private float margin;
    private Drawable cursorDrawable;
    private boolean initialized = false;

    protected final RenderSettings settings = new RenderSettings();

    /**
     * Scratch point that each draw fills from pointX/pointY, so no allocation is needed per frame.
     */
    private PointF point = new PointF();
    private Object lock = new Object();
    /**
     * Rebuilt from the chain at the start of every draw.
     */
    private DrawingRangeManager rangeManager = new DrawingRangeManager();

    /**
     * All strokes are scaled from one common dimension, so line, dash and dot sizes stay in
     * proportion across screens; the renderers are created first and then initialized.
     */
    public void init(Context context) {
        final int color = Color.rgb(255, 0, 19);

        final Resources resources = context.getResources();
        final float common = resources.getDimensionPixelSize(2131230830);
        // With common = 3 px the radius is about 5 px, giving a dash of 3 px on and 5 px off.
        radius = 1.6666f * common;

        linePaint.setColor(color);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(common);
        linePaint.setStyle(Paint.Style.STROKE);

        gridPaint.setARGB(198, 110, 110, 110);
        gridPaint.setStrokeWidth(0.6666f * common);
        gridPaint.setStyle(Paint.Style.STROKE);

        dashPaint.setColor(color);
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(common);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{common, radius}, common));

        textPaint.setColor(color);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(2131230814));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        cursorDrawable = resources.getDrawable(2130837780);
        // The cast drops any fraction, so density is a whole number even though the field is a
        // float.
        density = (int) computeDensity(context);

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        // devices with a larger heap keep more columns of raw data
        final double heapCoefficient = (activityManager.getMemoryClass() > 50) ? 1.5 : 1.1;
        // The raw buffer width in columns; for example, coefficient 1.5, screen length 1920 and
        // density 2 give ceil((2880 + 100) / 2) = 1490 columns.
        final int bufferSize = (int) Math.ceil(
                (heapCoefficient * ViewTools.getScreenLength(context) + 100.0) / density);
        // Recorded in crash reports so a failure can be matched to the raw buffer size in use.
        Crashlytics.setInt("detailed_buffer", bufferSize);

        background = new SonarBackground(context);
        groundRenderer = new DetectedGround();
        fishes = new DetectedFishes(DetectedFishes.loadFishBitmaps(resources), density, settings);
        // Ground is drawn before fishes, so fish icons land on top of the processed data.
        processedRenderer = new ProcessedSignalRenderer(groundRenderer, fishes);
        rawRenderer = new RawRenderer(bufferSize);
        emptyRenderer = new EmptyRenderer();
        scheduler = new RenderingScheduler(rawRenderer);
        background.initialize(context);
        groundRenderer.initialize(context);
        fishes.initialize(context);
        processedRenderer.initialize(context);
        rawRenderer.initialize(context);
        topOffset = resources.getDimensionPixelOffset(2131230829);
        margin = resources.getDimensionPixelSize(2131230908);
        final float scannerScaleCenter = resources.getInteger(2131361804);
        final float scannerScaleTransition =
                resources.getInteger(2131361803);
        // Read after the renderers are set up; only computeLimit and drawDepthScale depend on it.
        ratio = scannerScaleCenter / (scannerScaleCenter + scannerScaleTransition);
    }

    /**
     * Divides two dimensions and rounds up only when the fraction is 0.7 or more (2.8 gives 3, 2.6
     * gives 2), with a floor of 2.
     */
    public float computeDensity(Context context) {
        final Resources resources = context.getResources();
        return Math.max((float) Math.floor(resources.getDimension(2131230826) /
                                           resources.getDimension(2131230831) + 0.3f), 2f);
    }

    /**
     * Only the total size is kept here; the visible bounds go straight to the background. The text
     * size is replaced by 3.85% of the total height, for example 38.5 px at a height of 1000.
     */
    public void setSize(int visibleLeft, int visibleTop,
                        int visibleRight, int visibleBottom,
                        int totalWidth, int totalHeight) {

        viewWidth = totalWidth;
        viewHeight = totalHeight;
        textPaint.setTextSize(totalHeight * 0.035f * 1.1f);
        background.setSize(visibleLeft, visibleTop, visibleRight, visibleBottom,
                          totalWidth, totalHeight);
    }

    /**
     * Can be called from a thread other than the drawing one; the lock keeps x and y paired.
     */
    public void setPoint(float x, float y) {
        synchronized(lock) {
            pointX = x;
            pointY = y;
        }
    }

    private void fillPoint(PointF point) {
        synchronized(lock) {
            point.x = pointX;
            point.y = pointY;
        }
    }

    /**
     * When the marker is shown and the width is known, returns the left (1 - ratio) share of the
     * width inside the margin, minus the flasher label. For example, width 1000, margin 40, ratio
     * 0.75 and label 60 give 240 - 60 = 180. Otherwise it returns a position 100 px past the right
     * edge.
     */
    private int computeLimit(boolean showMarker, VerticalFlasher flasher) {
        int limit;
        if (showMarker && viewWidth > 0) {
            final int labelLength = (flasher == null) ? 0 : flasher.getWidth();
            limit = (int) ((viewWidth - margin) * (1f - ratio)) - labelLength;
        } else {
            limit = viewWidth + 100;// something off screen
        }
        return limit;
    }

    public float getDensity() {
        return density;
    }
    /**
     * Turns computeLimit's pixel limit into a column count; for example, 180 px at density 2 gives
     * 90 columns.
     */
    public int computeDepthPixels(SceneView.RenderOptions options, SceneView.RenderMachinery scr) {
        final int limit = computeLimit(options.iceFishing, scr.topFlasher);
        return (int) (limit / density);
    }

    public void draw(Canvas canvas,
                     SceneView.RenderOptions options, SceneView.RenderDimensions dim,
                     SceneView.RenderMachinery scr,
                     AtomicBoolean cursorShown, int plotLeft, int plotTop, int plotBottom,
                     DepthRangeMarks ranges, AtomicDouble scale, int right,
                     SonarSignalChain chain, int shift,final long timeNow,float aiPower) {

        // The settings object is shared with DetectedFishes, so this flag takes effect for the
        // fish drawn in this frame.
        settings.setEnabled(options.showFishDepth);
        // Must run before any scheduling: it resets the raw buffer's per-frame positions, and
        // clears its cache when the sensitivity preference has changed.
        rawRenderer.release();
        background.draw(canvas);
        rangeManager.buildRanges(chain);

        int rangeCount = rangeManager.getRangeCount();
        int last = 0;
        SonarSignal signalLast =null;
        // Walks the ranges in order and keeps the end signal of the first range whose end is
        // present; signalLast stays null if there are no ranges or every range end is missing,
        // which sends drawSignal to its no-data branch.
        while (rangeCount > last) {

            int index = rangeManager.getRange(last).getEnd();
            signalLast = chain.get(index);

            if (signalLast != null) {
                break;
            }
            last++;
        }
        // A NaN power means no estimate this frame; only a non-NaN value is passed on to
        // setEstimate later.
        ranges.setNoEstimate(Float.isNaN(aiPower));


        drawSignal(canvas, options,
                   dim, scr, cursorShown,
                   plotLeft, plotTop, plotBottom,
                   chain, ranges, rangeManager, scale, signalLast, shift, right,
                   density, computeLimit(options.iceFishing, scr.topFlasher),timeNow,aiPower);

    }

    /**
     * If there are ranges and a signal, draws the full scene; otherwise it only updates and draws
     * the range marks at a fixed depth, plus the dial when ice fishing.
     */
    private void drawSignal(final Canvas canvas,
                            final SceneView.RenderOptions options,
                            final SceneView.RenderDimensions dim,
                            final SceneView.RenderMachinery scr,
                            final AtomicBoolean cursorShown,
                            final int plotLeft, final int plotTop,
                            final int plotBottom, final SonarSignalChain chain,
                            final DepthRangeMarks marks,
                            final DrawingRangeManager ranges,
                            final AtomicDouble scale, SonarSignal signal,
                            final int shift, final int right, final float density,
                            final int limit,final long timeNow,float aiPower) {

        // The cursor can be turned off again below, when the ice-fishing signal is older than one
        // second.
        boolean showCursor = options.verticalFlasher && options.iceFishing && !options.nightFishing;
        int flasherLength = options.markerSize;
        if (options.iceFishing) {
            flasherLength = options.labelOffset;
        }

        // Only the flasher's width changes; its height is kept.
        scr.topFlasher.setSize(flasherLength, scr.topFlasher.getHeight());

        if(ranges.getRangeCount()!=0 && signal != null) {
            int bottomEdge = plotBottom;
            final boolean showRawData = !options.iceFishing && options.showFishIcons;

            boolean isData = signal.data.getDetailedData() != null;
            final boolean showDetails = options.verticalFlasher && isData;

            SonarSignal details = showDetails ? signal : null;
            int detailedOffset = showDetails ? scr.topFlasher.getWidth() : 0;

            final float MAX_FLASHER_DEPTH = 5f;
            final float MAX_ICE_FLASHER_DEPTH = 3f;

            // At least 5 depth units (3 when ice fishing), or more so that the deepest reading
            // sits at 87% of the range; a maximum depth of 10 gives about 11.49.
            float availableDepth = Math.max(options.iceFishing ?
                                            MAX_ICE_FLASHER_DEPTH : MAX_FLASHER_DEPTH,
                                            maxDepth(chain) / 0.87f);

            // Passes the chosen depth back to the caller through the shared AtomicDouble.
            scale.set(availableDepth);
            final float pixelsToDepth = (plotBottom - right) * availableDepth / marks.getScale();
            final float visibleDepth = HEIGHT_METERS / pixelsToDepth;

            SonarSignal ai = details;

            // With more than one range and no ice fishing, the flasher shows the newest detailed
            // signal or the end of the second range, and slides in over one second. With age 250
            // ms and flasher width 200, the offset is 50 when details show, otherwise (1 - 0.25) *
            // 200 = 150.
            if (!options.iceFishing && options.verticalFlasher && ranges.getRangeCount() > 1) {
                ai = showDetails ? details : chain.get(ranges.getRange(1).getEnd());

                if ((ai != null) && (ai.data.getDetailedData() == null)) {
                    ai = null;
                }

                SonarSignal lastOldSignal = chain.get(ranges.getRange(0).getStart());
                // A missing start signal counts as age 0, so it is treated as fresh.
                float lastSignalAge = lastOldSignal == null ? 0f : System.currentTimeMillis() -lastOldSignal.timestamp;
                if (ai != null && lastSignalAge < 1000f) {
                    float ai2first2ai = lastSignalAge / 1000f;
                    float ai2first2pix = showDetails ? ai2first2ai : 1f - ai2first2ai;
                    detailedOffset = (int) (ai2first2pix * scr.topFlasher.getWidth());

                } else if (!showDetails) {
                    ai = null;
                }
            }


            // A stale signal, over one second old, hides the details and the cursor; night fishing
            // still keeps the flasher signal.
            if (options.iceFishing) {
                if ((signal != null && System.currentTimeMillis() - signal.timestamp > 1000L)) {
                    if(!options.nightFishing){
                        ai = null;
                    }
                    details = null;
                    showCursor = false;
                }
            }
            // Copies both coordinates in one locked read, so they come from the same setPoint
            // call.
            fillPoint(point);
            final float pointY = point.y;
            final float lockX = point.x;
            final float pointTop = (lockX - dim.plotTop) * availableDepth / plotTop;
            final float pointBottom = (pointY - dim.plotTop) * availableDepth / plotTop;
            // The x position where the cursor lines and dots start, moved left by the sliding
            // flasher offset.
            final int deepLimit = plotLeft - detailedOffset;
            if (ai != null) {
                drawDetailedSignal(
                        canvas,
                        (scr.topFlasher.getWidth()) - detailedOffset,
                        pixelsToDepth, ai, plotLeft, right,
                        scr);
                if(!options.nightFishing) {

                    // The floor keeps the division above finite when both cursor depths are equal
                    // or reversed.
                    final float visibleMeters = Math.max(pointBottom - pointTop,0.00001f);
                    scr.bottomFlasher.draw(canvas, dim.plotLeft, dim.menuBottom,
                            HEIGHT_METERS / visibleMeters,
                            ai.data.getDetailedData(),
                            pointTop / HEIGHT_METERS,
                            pointBottom / HEIGHT_METERS);
                }
            }


            // Segments are laid from right to left, starting at plotLeft minus the flasher offset,
            // each segment size * density wide. With offset 50, density 2 and sizes 100 and 40,
            // they span plotLeft-250 to plotLeft-50 and plotLeft-330 to plotLeft-250.
            if(options.nightFishing) {
                fishes.setRightMargin(detailedOffset);
                float shiftX = detailedOffset;
                final int segments = ranges.getRangeCount();
                for (int i = 0; segments > i; i++) {

                    final DrawingRange segment = ranges.getRange(i);
                    final float segmentWidth = segment.size() * density;
                    final float left = plotLeft - shiftX;

                    shiftX += segmentWidth;

                    RectF segmentArea =
                            new RectF(left - segmentWidth, right, left, plotBottom);
                    // Range types with no renderer are skipped but still take up width.
                    final DataRenderer renderer = getRenderer(segment.getRangeType());
                    if (renderer != null) {
                        // Converts the pixel offset to columns and adds the caller's scroll shift.
                        int offset = (int) (shift + detailedOffset / density);
                        scheduler.schedule(renderer, canvas, segmentArea, visibleDepth, segment,
                                offset);
                        // Range type 1 maps to the raw renderer; fish icons are added on top of
                        // raw data only when raw display is on.
                        if (showRawData && (segment.getRangeType() == 1)) {
                            scheduler.schedule(fishes, canvas, segmentArea, visibleDepth, segment,
                                    offset);

                        }
                    }
                }
                // Runs the scheduled work before the cursor drawable, so the cursor is drawn over
                // the columns.
                scheduler.flush();
                if(options.iceFishing) {
                    // Uses whichever is further left: the end of the drawn segments or the limit
                    // boundary past the flasher; the cursor is one pixel wide.
                    final int leftest = (int) Math.min(plotLeft - shiftX,
                            plotLeft - limit - scr.topFlasher.getWidth());
                    cursorDrawable.setBounds(leftest, 0, leftest + 1, bottomEdge);

                    cursorDrawable.draw(canvas);
                }

            }
            if (options.iceFishing) {
                drawDepthScale(canvas, plotLeft, bottomEdge,
                               showDetails ? details : null, scr);
            }



            // Reported only after every condition that can turn the cursor off has been applied.
            cursorShown.set(showCursor);


            if (showCursor) {

                // Grid edges are drawn first, so the red lines and dashes drawn next overlay them.
                canvas.drawLine(dim.plotRight, dim.menuBottom, dim.plotRight, dim.bottomEdge,
                                gridPaint);
                canvas.drawLine(dim.plotLeft, dim.menuBottom, dim.plotLeft, dim.bottomEdge,
                                gridPaint);

                canvas.drawLine(deepLimit, lockX, plotLeft, lockX, linePaint);
                canvas.drawLine(deepLimit, pointY, plotLeft, pointY, linePaint);
                canvas.drawLine(dim.plotRight, dim.menuBottom, dim.plotLeft, dim.menuBottom,
                                linePaint);
                canvas.drawLine(dim.plotRight, dim.bottomEdge, dim.plotLeft, dim.bottomEdge,
                                linePaint);
                // Dashed connectors join each cursor line to the matching end of the flasher span.
                Compatibility.drawLine(
                        canvas,
                        path,
                        deepLimit,
                        lockX,
                        dim.plotRight,
                        dim.menuBottom,
                        dashPaint);
                Compatibility.drawLine(
                        canvas,
                        path,
                        deepLimit,
                        pointY,
                        dim.plotRight,
                        dim.bottomEdge,
                        dashPaint);

                // Labels start a quarter of the text size to the right of the flasher's left edge.
                final float offsetX = textPaint.getTextSize() * 0.25f + dim.plotLeft;

                topLabel.setValue(pointTop);
                canvas.drawText(topLabel.format(options.units),
                                offsetX, dim.menuBottom + textPaint.getTextSize(),
                                textPaint);
                bottomLabel.setValue(pointBottom);
                canvas.drawText(bottomLabel.format(options.units),
                                offsetX, dim.bottomEdge - textPaint.getTextSize() * 0.25f,
                                textPaint);
            }


            // The marks' last argument is true whenever details are shown or ice fishing is off.
            marks.update(detailedOffset, availableDepth, options.units,
                    showDetails || !options.iceFishing);
            if(!Float.isNaN(aiPower)){
                marks.setEstimate(0,aiPower,options.units,timeNow,availableDepth);
            }
            marks.draw(canvas);


            // Drawn after the marks, so the dots stay visible on top of them.
            if (showCursor) {
                canvas.drawCircle(dim.plotLeft, dim.menuBottom, radius, textPaint);
                canvas.drawCircle(dim.plotLeft, dim.bottomEdge, radius, textPaint);
                canvas.drawCircle(deepLimit, lockX, radius, textPaint);
                canvas.drawCircle(deepLimit, pointY, radius, textPaint);
            }

        }
        else{
            // Same value as HEIGHT_METERS. The marks are shifted by the flasher width when the
            // flasher is on in sonar view or ice-fishing mode.
            final float availableDepth = 41.44f;
            final int shiftedShift = (options.verticalFlasher && (options.sonarView
                    || options.iceFishing)) ? scr.topFlasher.getWidth() : 0;
            marks.update(shiftedShift, availableDepth, options.units, true);

            if (options.iceFishing) {
                drawDepthScale(canvas, plotLeft, plotBottom, null, scr);
            }
            marks.draw(canvas);
        }

    }

    /**
     * Places the flasher's left edge at right - width + pixelOffset and draws its full 0..1 span;
     * for example, right 900, width 200 and offset 50 give left 750.
     */
    private static void drawDetailedSignal(Canvas canvas, int pixelOffset,
            float pixelsToDepth, SonarSignal details, int right, int top,
            SceneView.RenderMachinery scr ) {
        final float visibleDepth = HEIGHT_METERS / pixelsToDepth;
        final byte[] bytes = details.data.getDetailedData();
        final int left = right - scr.topFlasher.getWidth() + pixelOffset;
        scr.topFlasher.draw(canvas, left, top, visibleDepth, bytes, 0f, 1f);
    }

    /**
     * Sizes the dial from the left part of the view: width = margin + (right - margin) * ratio /
     * 2, and height = half the area below topOffset. The size is the smaller of 96% of (width -
     * margin) and 85% of the height, in dp, and any size from 280 to 300 snaps to 288.
     */
    private void drawDepthScale(final Canvas canvas,
                                final int right, final int plotBottom,
                                final SonarSignal signal,
                                final SceneView.RenderMachinery scr) {

        final float width = margin + (right - margin) * ratio * 0.5f;
        final float height = (plotBottom - topOffset) * 0.5f;

        final int size = ViewTools.pxToDp(Math.min(
                        (width - margin) * 0.96f,
                        height * 0.85f));
        final int deepSize = (size >= 280 && size <= 300) ? 288 : size;
        final SonarData data = (signal == null) ? null : signal.data;
        scr.dial.draw(
                canvas, data,
                ViewTools.pxToDp(width), ViewTools.pxToDp(height),
                deepSize);
    }

    /**
     * Types 0, 1 and 2 map to the processed, raw and empty renderers; any other value returns
     * null.
     */
    protected DataRenderer getRenderer(int segmentType) {
        DataRenderer renderer = null;
        switch(segmentType) {
            case 0:
                renderer = processedRenderer;
                break;
            case 1:
                renderer = rawRenderer;
                break;
            case 2:
                renderer = emptyRenderer;
                break;
        }
        return renderer;
    }

    /**
     * Starts at 0.25, so an empty chain or all-null entries give 0.25; null entries are skipped.
     */
    public static float maxDepth(final SonarSignalChain chain) {
        float max = 0.25f;
        int n = chain.size();
        for (int i = 0; i < n; i++) {

            final SonarSignal signal = chain.get(i);
            if (signal != null) {
                final float depth = signal.data.getDepth();
                if (depth > max) {
                    max = depth;
                }
            }
        }
        return max;
    }
}
