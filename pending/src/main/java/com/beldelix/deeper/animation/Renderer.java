/*
 * Draws sonar data onto a SurfaceHolder from its own thread, which start launches and stop ends by
 * clearing the held holder and interrupting it. Each pass of run waits up to 250 ms for a redraw
 * request. It then loads signals live from SonarSession when no data URI is given, or otherwise
 * from a content-provider cursor through a RangeCache. Next it flashes the depth marks, locks the
 * canvas and hands everything to Painter.draw. The UI and render threads share the holder
 * reference, surfaceReady, the redraw queue and the atomics given to start.
 */
package com.beldelix.deeper.animation;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.lanreren.deeper.SonarSession;
import com.lanreren.deeper.SonarSignal;
import com.lanreren.deeper.SonarSignalBuilder;
import com.lanreren.deeper.SonarSignalChain;
import com.lanreren.util.AtomicDouble;
import com.lanreren.util.RangeCache;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Handles scene rendering inside a surface holder. This class holds most of rendering state,
 * as e.g. rendering view, available signal data, current position in data, etc.
 * Able to render both live and recorded signal.
 */
public class Renderer implements SurfaceHolder.Callback, Runnable {
    private Painter painter;
    private SceneView.RenderOptions options;
    private SceneView.RenderDimensions dimensions;
    private SceneView.RenderMachinery machinery;
    private AtomicBoolean frameFlag;

    private int topOffset;
    private int viewHeight;
    private int viewWidth;
    private DepthRangeMarks depthMarks;
    private AtomicDouble zoom;
    private int margin;
    /**
     * Consumed each frame; a true value starts a depth-mark flash unless the cooldown is running.
     */
    private AtomicBoolean pendingUpdate;

    //storage
    private Uri dataUri;
    private Context context;
    private RenderHandler handler;
    private Cursor cursor;
    /**
     * A negative value means unknown and makes run query the count once; null counts as unlimited.
     */
    private AtomicInteger sampleCount;

    /** Current vertical position inside the sample data. */
    private AtomicDouble scrollPosition;

    /**
     * Non-null while started; clearing it tells the render thread to finish.
     */
    private AtomicReference<SurfaceHolder> surfaceHolder = new AtomicReference<SurfaceHolder>();
    /**
     * Only the presence of an element matters; run drains the queue after each wake-up, so several
     * requests give one frame.
     */
    private LinkedBlockingQueue<Integer> redrawQueue = new LinkedBlockingQueue<Integer>();
    private Thread renderThread;
    private volatile boolean surfaceReady = false;

    /**
     * Bind this renderer to a surface and start rendering process. Once this method is called,
     * rendering will go on until stop is called.
     * @param painter painter used to draw
     * @param options current render options
     * @param dimensions render dimensions container
     * @param machinery gadgets used to render things
     */
    public void start(Context context, SurfaceHolder holder, Painter painter,
                             SceneView.RenderOptions options, SceneView.RenderDimensions dimensions,
                             SceneView.RenderMachinery machinery, AtomicBoolean frameFlag,
                             Uri dataUri, AtomicInteger sampleCount, AtomicDouble scrollPosition,
                             RenderHandler renderHandler,
                             int topOffset, int viewHeight, int viewWidth, DepthRangeMarks marks,
                             AtomicDouble zoom, int margin, AtomicBoolean pendingUpdate) {
        // A second start while bound is ignored, so stop must run first.
        if (surfaceHolder.get() != null) {
            // already started
            return;
        }

        this.dataUri = dataUri;
        this.sampleCount = sampleCount;
        this.scrollPosition = scrollPosition;
        this.handler = renderHandler;
        this.context = context;
        this.pendingUpdate = pendingUpdate;

        this.options = options;
        this.dimensions = dimensions;
        this.machinery = machinery;
        this.frameFlag = frameFlag;
        this.topOffset = topOffset;
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        this.depthMarks = marks;
        this.zoom = zoom;
        this.margin = margin;
        this.painter = painter;

        surfaceHolder.set(holder);
        holder.addCallback(this);
        // surfaceCreated may already have fired before the callback was added, so readiness is
        // read directly from the holder.
        surfaceReady = (holder.getSurface() != null);

        renderThread = new Thread(this);
        renderThread.start();
    }

    /**
     * Stop rendering process, detach from surface.
     */
    public void stop() {
        // getAndSet lets only one caller remove the callback and interrupt the thread.
        final SurfaceHolder holder = surfaceHolder.getAndSet(null);
        if (holder != null) {
            holder.removeCallback(this);
            // The interrupt cuts short the poll in run, which loops back, sees the null holder,
            // closes the cursor and exits.
            renderThread.interrupt();
        }
    }

    /**
     * Redraw at next possible time
     */
    public void requestRedraw() {
        redrawQueue.add(0);
    }
    
    @Override
    public void run() {
        // Live mode adds the newly arrived signals to it each frame; recorded mode sets it to the
        // first loaded index.
        int frameOffset = 0;
        int previousStart = -1;
        SonarSignal previousSignal = null;
        SonarSignalChain chain = null;
        SonarSignalBuilder builder = new SonarSignalBuilder();
        SonarSignal[] signals = new SonarSignal[1200];
        RangeCache<SonarSignal> cache = new RangeCache<SonarSignal>(signals.length, 50);
        long flashTimeout = 500000000L;
        // flashTimeout is 500 ms in nanoseconds; lastFlashTime is backdated two timeouts so the
        // first pending update can flash at once.
        long lastFlashTime = System.nanoTime() - 2*flashTimeout;
        boolean lastFlash = false;
        while (true) {
            final SurfaceHolder holder = surfaceHolder.get();
            if (holder == null) {
                // shutting down, cleanup whatever
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                break;
            } else if (!surfaceReady) {
                continue;
            }
            Surface surface = holder.getSurface();
            if (surface == null || !surface.isValid()) {
                continue;
            }

            try {
                // ping at regular intervals to always redraw
                redrawQueue.poll(250L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Usually an interrupt from stop, so the loop goes back and checks the holder
                // instead of drawing.
                continue;
            }
            // Requests queued during the wait or the last frame are dropped, as this frame covers
            // them.
            redrawQueue.clear();

            // Reread because stop may have run during the wait.
            final SurfaceHolder holder2 = surfaceHolder.get();
            if (holder2 == null) {
                continue;
            }

            int totalSamples = (sampleCount == null ? Integer.MAX_VALUE
                                                    : sampleCount.get());
            // The count row is read once, reduced by 50 with a floor of 1 and scaled by density,
            // then stored back so later frames skip the query; 250 rows at density 2.0 give 400.
            if (totalSamples < 0 && dataUri != null) {
                Uri.Builder location = dataUri.buildUpon().appendPath("data")
                        .appendPath("count");
                Cursor meta = context.getContentResolver().query(location.build(), null, null, null, null);
                if (meta.moveToFirst()) {
                    long data = meta.getLong(0);
                    data -= 50;
                    if (data < 1) {
                        data = 1;
                    }
                    totalSamples = (int) (data * painter.getDensity());
                    sampleCount.set(totalSamples);
                    scrollPosition.set(topOffset - 100);
                }
                meta.close();
            }

            // options might have changed
            options = options.resolveOptions(context);

            int signalCount = painter.computeDepthPixels(options, machinery);

            // The newest signal of the last frame is kept before the chain may be rebuilt, so the
            // live-mode count can find where new data begins.
            if (chain != null) {
                previousSignal = chain.latest();
            }
            if (chain == null || chain.capacity() != signalCount) {
                chain = new SonarSignalChain(signalCount);
            }

            long fishDepth = 0;
            float fishStrength = Float.NaN;
            // get data
            if (dataUri == null) {
                SonarSession.getInstance().fillChain(chain);

                // count signals that arrived after the saved previous signal
                for (int i = chain.size() - 1; i >= 0; i--, frameOffset++) {
                    // Walking from the newest signal backward, frameOffset grows by one per signal
                    // until the remembered one appears; three newer signals add 3, and a previous
                    // signal not in the chain adds the whole chain size.
                    if (chain.get(i) == previousSignal) {
                        break;
                    }
                }
            } else {
                if (cursor == null) {
                    cursor = context.getContentResolver().query(
                            dataUri.buildUpon().appendPath("data").build(),
                            null, null, null, null);
                }
                double scroll = scrollPosition.get();
                float density = painter.getDensity();
                // The scroll position is converted to samples, then the window is subtracted and
                // 50 added: scroll 1000, density 2 and 300 signals give 250. With 800 total
                // samples the window end of 500 exceeds 400, so the clamp below moves start to
                // 150.
                int start = (int) Math.round(scroll/density - signalCount + 50.0);
                if (start + signalCount - 50 > totalSamples / density) {
                    start = (int) (totalSamples/density - signalCount + 50.0F);
                }
                // Only a moved window reloads data; otherwise the last frame's chain is drawn
                // again.
                if (previousStart != start) {
                    int read = 0;
                    int fetched = 0;
                    // A negative start shortens the window by the overshoot and reads from index
                    // 0: start -20 with 300 signals loads 280.
                    if (start < 0) {
                        signalCount += start;
                        frameOffset = 0;
                    } else {
                        frameOffset = start;
                    }
                    // Cache misses build a signal from the cursor row and cache it under that
                    // position; an index found in neither ends the window early.
                    for (int i = frameOffset; read < signalCount && read < signals.length; i++, read++) {
                        SonarSignal saved = cache.get(i);
                        if (saved == null && cursor.moveToPosition(i)) {
                            builder.setCursor(cursor);
                            saved = builder.resolveSignal(cache.find(builder));
                            cache.put(cursor.getPosition(), saved);
                            fetched++;
                        }
                        if (saved == null) {
                            break;
                        }
                        signals[read] = saved;
                    }
                    // The timestamp of the newest loaded signal goes to the handler each time the
                    // window moves.
                    if (read > 0) {
                        long depthTarget = signals[read - 1].timestamp;
                        Message msg = RenderHandler.packTime(handler.obtainMessage(0), depthTarget);
                        msg.sendToTarget();
                    }
                    chain.clear();
                    chain.append(signals, 0, read);
                }
                // Live mode and an empty chain keep the defaults of 0 and NaN.
                if (chain.size() > 0) {
                    fishDepth = chain.latest().timestamp;
                    fishStrength = chain.latest().data.getDepth();
                }
                // for future comparisons
                previousStart = start;
            }

            // decide whether to flash
            boolean sampleReady = pendingUpdate.getAndSet(false);
            // An update that arrives during the cooldown is dropped. A flash at t = 0 hides on the
            // first frame after 0.5 s, and the next flash can start after 1 s.
            long now = System.nanoTime();
            if (lastFlash && now - lastFlashTime > flashTimeout) {
                lastFlash = false;
                depthMarks.setAlpha(0);
            } else if (sampleReady && !lastFlash && now - lastFlashTime > 2*flashTimeout) {
                lastFlash = true;
                lastFlashTime = now;
                depthMarks.setAlpha(255);
            }

            Canvas canvas = null;
            try {
                // A null canvas skips the frame, and the finally block then posts nothing.
                canvas = holder2.lockCanvas();
                if (canvas == null) {
                    continue;
                }
                painter.draw(canvas, options, dimensions, machinery, frameFlag,
                        topOffset, viewHeight, viewWidth, depthMarks, zoom, margin,
                        chain, frameOffset, fishDepth, fishStrength);
            } finally {
                if (canvas != null) {
                    holder2.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Wakes the render thread instead of waiting out the 250 ms timeout.
        redrawQueue.add(0);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop then skips drawing until surfaceCreated.
        surfaceReady = false;
    }
}
