/*
 * Renderer draws sonar signals onto a SurfaceHolder from its own background thread. attach stores
 * the drawing collaborators, registers for surface callbacks and starts the thread; detach clears
 * the holder reference and interrupts the thread, which ends the loop. Each pass of run() waits
 * for a redraw request or a half-second timeout, then fills a SonarSignalChain. In live mode the
 * chain comes from the SonarSession; otherwise it is a window of rows read through a content-URI
 * cursor around the shared scroll offset. The pass then updates the marker blink and hands the
 * chain to the Painter on a locked canvas. State shared across threads is holderRef, redrawQueue
 * and surfaceReady, plus the atomics the caller passes in (rowCount, scrollOffset, showBlinker).
 */
package eu.eldenia.data.animation

import android.content.Context
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.database.StaleDataException
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.view.SurfaceHolder
import com.crashlytics.android.Crashlytics
import com.elvishew.xlog.XLog
import com.lanreren.deeper.presentation.SonarSignal
import eu.eldenia.app.draw.SonarSignalChain
import eu.eldenia.app.draw.animation.DepthRulerAbstract
import eu.eldenia.app.draw.animation.Painter
import eu.eldenia.app.draw.animation.RenderHandler
import eu.eldenia.app.draw.animation.SonarRendererLoadListener
import eu.eldenia.app.draw.render.RenderDimensions
import eu.eldenia.app.draw.render.RenderMachinery
import eu.eldenia.app.draw.render.RenderOptions
import eu.eldenia.app.draw.util.AtomicDouble
import eu.eldenia.app.draw.util.PaceMeasurement
import eu.eldenia.app.draw.util.RangeCache
import eu.eldenia.app.draw.util.TimeTracer
import eu.eldenia.common.BuildFlavor
import eu.eldenia.data.sql.session.SonarSession
import eu.eldenia.data.sql.session.SonarSignalBuilder
import java.text.DecimalFormat
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class Renderer : SurfaceHolder.Callback, Runnable {
    companion object {
        /**
         * Subtracted from the total row count and added back when the read window is placed, so
         * the window sits that many rows before the end of the data.
         */
        private const val prefetchMargin = 50
    }

    /**
     * A null value means detached. attach refuses to run while this is set, and the render loop
     * exits once it turns null.
     */
    private val holderRef = AtomicReference<SurfaceHolder?>()
    /**
     * The queued values are ignored; only their presence matters. Any number of requests made
     * before a frame collapse into one redraw.
     */
    private val redrawQueue = LinkedBlockingQueue<Int>()

    private var painter: Painter? = null

    /**
     * Written by surface callbacks and read by the render thread, so it is volatile.
     */
    @Volatile
    private var surfaceReady = false

    private var renderThread: Thread? = null

    private var options: RenderOptions? = null
    private var dimensions: RenderDimensions? = null
    private var machinery: RenderMachinery? = null

    private var zoomFlasherVisible: AtomicBoolean? = null

    private var showBlinker: AtomicBoolean? = null

    private var zoomLevel = 0
    private var depthOffset = 0
    private var depthScale = 0
    private var rangeMarkings: DepthRulerAbstract? = null
    private var markingsRangeMaxDepth: AtomicDouble? = null
    private var viewMode = 0

    /**
     * Passed to the signal builder, to painter.setRawOffset and to draw on every frame.
     */
    var stride = 2

    private var context: Context? = null

    private var dataUri: Uri? = null

    private var cursor: Cursor? = null

    private var rowCount: AtomicInteger? = null

    private var scrollOffset: AtomicDouble? = null

    private var renderHandler: RenderHandler? = null

    /**
     * Timestamp of the newest signal in the chain. It is updated only when signals come from
     * dataUri.
     */
    var lastTimestamp: Long = 0
        private set

    /**
     * Fired once, after the first pass that reaches the drawing step, and then cleared.
     */
    private var loadListener: SonarRendererLoadListener? = null

    fun attach(context: Context,
               surfaceHolder: SurfaceHolder,
               painter: Painter,
               ro: RenderOptions,
               rd: RenderDimensions,
               rm: RenderMachinery,
               _zoomFlasherVisible: AtomicBoolean,
               dataUri: Uri?,
               rowCount: AtomicInteger?,
               scrollOffset: AtomicDouble?,
               renderHandler: RenderHandler?,
               zoomLevel: Int,
               depthOffset: Int,
               depthScale: Int,
               _rangeMarkings: DepthRulerAbstract,
               _markingsRangeMaxDepth: AtomicDouble,
               viewMode: Int,
               showBlinker: AtomicBoolean,
               loadListener: SonarRendererLoadListener?) {
        // A second attach while already attached is ignored; detach must be called first.
        if (holderRef.get() != null) {
            return
        }
        this.dataUri = dataUri
        this.rowCount = rowCount
        this.scrollOffset = scrollOffset
        this.renderHandler = renderHandler
        this.context = context
        this.showBlinker = showBlinker
        this.loadListener = loadListener

        this.options = ro
        this.dimensions = rd
        this.machinery = rm
        this.zoomFlasherVisible = _zoomFlasherVisible
        this.zoomLevel = zoomLevel
        this.depthOffset = depthOffset
        this.depthScale = depthScale
        this.rangeMarkings = _rangeMarkings
        this.markingsRangeMaxDepth = _markingsRangeMaxDepth
        this.viewMode = viewMode

        this.painter = painter

        holderRef.set(surfaceHolder)
        surfaceHolder.addCallback(this)
        // The surface may already exist before the callback is registered, so readiness is taken
        // from its current state.
        surfaceReady = surfaceHolder.surface != null

        val t = Thread(this)
        renderThread = t

        t.start()
    }

    fun detach() {
        // getAndSet lets only one caller go on to remove the callback and interrupt the thread.
        val holder = holderRef.getAndSet(null)
        if (holder != null) {
            holder.removeCallback(this)

            val rt = renderThread!!
            // The interrupt ends the thread's blocking poll, or is seen at the next isInterrupted
            // check.
            rt.interrupt()

            if (!rt.isAlive && cursor != null) {
                cursor!!.close()
                cursor = null
            }
        }
    }

    fun requestRender() = requestRedraw()

    /**
     * Wakes the render thread's poll. Several calls before the next frame produce a single draw.
     */
    fun requestRedraw() {
        redrawQueue.add(0)
    }

    override fun run() {
        // Timing is only measured in debug builds; the tracer and measurement are null otherwise.
        val measurement = if (BuildFlavor.isDebug()) PaceMeasurement(DecimalFormat("0.00 render time")) else null

        var chain: SonarSignalChain? = null
        val builder = SonarSignalBuilder()
        // Reusable buffer for one read window; the loop below never writes past its size.
        val signals = arrayOfNulls<SonarSignal>(1200 + 0)
        // Rows are looked up here by cursor position before they are read, so re-reading a shifted
        // window only queries new rows.
        val cache = RangeCache<SonarSignal?>(signals.size, 50)

        val oneSecondInNanos = TimeUnit.SECONDS.toNanos(1)
        val blinkIntervalInNanos = oneSecondInNanos / 2
        val highlightDurationNanos = blinkIntervalInNanos * 2

        // Starts one highlight duration in the past, so the first button flash already passes the
        // highlightDurationNanos check.
        var lastUpdate = System.nanoTime() - highlightDurationNanos

        // First signal index handed to the painter; kept between frames.
        var index = 0

        // True while the range markers are shown at full alpha and waiting to be hidden again.
        var photoCheck = false

        var surfaceHolder = holderRef.get()

        /*
         * Always start with a negative value to indicate we're before the first position.
         */
        var lastIndex = -1
        var cursor: Cursor? = null // this thread's own; the end of run() closes it

        while (true) {
            surfaceHolder = holderRef.get()
            if (surfaceHolder == null || Thread.currentThread().isInterrupted) {
                break
            }
            // When the surface is not ready, the loop checks again without polling the queue.
            if (!surfaceReady) {
                continue
            }
            val surface = surfaceHolder.surface
            if (surface == null || !surface.isValid) {
                continue
            }

            // Wait up to 500 ms for a redraw request.
            try {
                // Returns on a request or after the timeout. Either way a frame follows, so a
                // valid surface is redrawn at least twice a second.
                redrawQueue.poll(500, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                XLog.e("interrupted render thread")
                break
            }

            // Drops requests that arrived while this frame is pending.
            redrawQueue.clear()

            surfaceHolder = holderRef.get()

            val p = painter

            if (surfaceHolder == null || p == null) {
                break
            }

            var rows: Int

            val countRef = rowCount
            // A null rowCount is treated as unlimited.
            rows = countRef?.get() ?: Int.MAX_VALUE

            val sourceUri = dataUri

            // The count is queried while the shared count is negative or this thread's cursor has
            // not been opened yet. Example: 1050 rows gives 1050 - 50 = 1000, and at scale 2.0 it
            // stores 2000. Counts of 50 or less clamp to 1. The scroll offset is reset to 0.
            if ((rows < 0 || cursor == null) && sourceUri != null) {
                /*
                 * We must figure out how many rows there are in total.
                 */
                val countQuery = sourceUri.buildUpon()
                        .appendPath("data")
                        .appendPath("count").build()
                val cr = context!!.contentResolver
                val countCursor = cr.query(countQuery, null, null, null, null)
                if (countCursor != null && countCursor.moveToFirst()) {
                    var newRowCount = countCursor.getLong(0) - prefetchMargin
                    countCursor.close()

                    if (newRowCount < 1L) {
                        newRowCount = 1L
                    }

                    rows = (newRowCount.toFloat() * p.scale).toInt()

                    countRef?.set(rows)
                    scrollOffset?.set(0.0)
                } else {
                    countCursor?.close()
                }
            }

            options = options?.resolveCache(context!!)

            val drawTracer = if (BuildFlavor.isDebug()) TimeTracer.start("Renderer:drawing") else null

            var maxSignalsOnWidth: Int

            val localPainter = painter
            val localOptions = options
            val localMachinery = machinery

            if (localPainter == null || localOptions == null || localMachinery == null) {
                break
            }

            // Number of signals that fit across the width. It sizes the chain and the read window.
            maxSignalsOnWidth = localPainter.computeMaxX(localOptions, localMachinery)

            // Captured before the chain may be replaced, so new live signals can be counted
            // against it.
            val newestOnChain = chain?.newest()

            // A changed width makes a fresh chain and drops the old contents.
            if (chain == null || chain.capacity() != maxSignalsOnWidth) {
                chain = SonarSignalChain(maxSignalsOnWidth)
            }
            // Copy frames from current session into adapter for drawing.
            var rowTimestamp: Long = 0
            var rowDepth = Float.NaN
            if (sourceUri == null) {
                val session = SonarSession.getInstance()
                // The loop below walks back from the newest signal until it finds the previously
                // newest one by identity, and advances index once per newer signal. For example, 3
                // new signals add 3. If the old one is absent, every element counts.
                session.replayInto(chain)
                // Count the signals added after the previous newest one, compared by identity
                for (i in chain.size2() - 1 downTo 0) {
                    if (chain.elementAt(i) === newestOnChain) {
                        break
                    }
                    index++
                }
            } else {

                if (cursor == null) {
                    val dataQuery = sourceUri.buildUpon()
                            .appendPath("data").build()
                    cursor = context!!.contentResolver.query(dataQuery, null, null, null, null)
                }

                // Converts the scaled scroll offset to a row and ends the window at it. Example:
                // scroll 2000, scale 2, width 400 gives 1000 - 400 + 50 = 650, and tail = 650 +
                // 400 - 50 = 1000.
                var readOffset = Math.round(scrollOffset!!.get() / painter!!.scale - maxSignalsOnWidth + prefetchMargin).toInt()
                var tail = (readOffset + maxSignalsOnWidth - prefetchMargin).toFloat()
                val head = rows / painter!!.scale

                // Clamps the window to the data. With rows 1800 at scale 2, head is 900, so tail
                // becomes 900 and readOffset becomes 900 - 400 + 50 = 550.
                if (tail > head) {
                    tail = head
                    readOffset = (tail - maxSignalsOnWidth + prefetchMargin).toInt()
                }

                val t1 = if (BuildFlavor.isDebug()) System.nanoTime() else 0L

                // Rows are re-read only when the window moved; otherwise the previous chain is
                // drawn again.
                if (lastIndex != readOffset) {

                    // Read the visible range of signals from the cursor, reusing cached ones.
                    if (readOffset < 0) {
                        maxSignalsOnWidth += readOffset
                        index = 0
                    } else {
                        index = readOffset
                    }
                    var position = index
                    var offset = 0
                    var newRecords = 0

                    while (offset < maxSignalsOnWidth &&
                            offset < signals.size && cursor != null) {
                        var signal = cache.get(position)

                        var isPositioned = false
                        // A failed move is logged and treated as not positioned, which ends the
                        // read below.
                        try {
                            val t = cursor
                            isPositioned = t != null && !t.isClosed && t.moveToPosition(position)
                        } catch (e: StaleDataException) {
                            Crashlytics.logException(e)
                        } catch (e: IllegalStateException) {
                            Crashlytics.logException(e)
                        } catch (e: NullPointerException) {
                            Crashlytics.logException(e)
                        }

                        // The database is read only on a cache miss at a positioned row.
                        if (signal == null && isPositioned) {
                            val t = cursor
                            if (t != null) {
                                builder.setCursor(t, stride)
                                try {
                                    // read a new sonar signal from the database
                                    val d = cache.obtain(builder)!!
                                    signal = builder.readSignal(d)
                                    cache.put(t.position, signal!!)
                                    newRecords++
                                } catch (e: CursorIndexOutOfBoundsException) {
                                    Crashlytics.logException(e)
                                } catch (e: NullPointerException) {
                                    Crashlytics.logException(e)
                                }
                            }
                        }

                        // Reading stops at the first row that could not be obtained, so offset
                        // counts only the contiguous signals.
                        if (signal == null) {
                            break
                        }
                        signals[offset] = signal

                        offset++
                        position++
                    }

                    XLog.d("" + newRecords + " cursor reads in " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t1) + "ms @" + index)

                    // Posts the timestamp of the last signal read to the render handler.
                    if (offset > 0) {
                        lastTimestamp = signals[offset - 1]!!.timestamp
                        val msg = renderHandler!!.obtainMessage(RenderHandler.getRenderMessage())
                        RenderHandler.writeTime(msg, lastTimestamp).sendToTarget()
                    }

                    // The chain is replaced wholesale with the window just read.
                    chain!!.clear()
                    chain.append(signals, 0, offset)
                    lastIndex = readOffset
                }
                // The newest viewed signal supplies the timestamp and depth passed to draw. In
                // live mode they stay at 0 and NaN.
                if (chain!!.size2() > 0) {
                    val lastViewedSignal = chain.newest()
                    lastTimestamp = lastViewedSignal!!.timestamp
                    rowTimestamp = lastTimestamp
                    rowDepth = lastViewedSignal.depth
                }
            }

            // blink the range markings on request
            val buttonFlash = showBlinker!!.getAndSet(false)
            val tick = System.nanoTime()
            // Blink cycle: a flash request sets the markers to full alpha and records the time.
            // Half a second later they return to 0. A new flash is honoured only after a full
            // second since the last one.
            if (photoCheck && tick - lastUpdate > blinkIntervalInNanos) {
                rangeMarkings!!.setMarkerAlpha(0)
                photoCheck = false
            } else if (buttonFlash && tick - lastUpdate > highlightDurationNanos) {
                rangeMarkings!!.setMarkerAlpha(255)
                lastUpdate = tick
                photoCheck = true
            }

            painter?.setRawOffset(stride)

            val canvasTracer = if (BuildFlavor.isDebug()) TimeTracer.start("Renderer:lockCanvas") else null

            /*
             * Draw frame.
             */
            var canvas: Canvas? = null
            try {
                // Hardware canvases are requested from API level 26 (O) onward.
                canvas = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    surfaceHolder.lockCanvas()
                } else {
                    surfaceHolder.lockHardwareCanvas()
                }

                if (BuildFlavor.isDebug()) {
                    canvasTracer!!.stop()
                }

                if (canvas != null) {
                    val o = options
                    val d = dimensions
                    val m = machinery
                    val p = painter

                    if (o != null && d != null && m != null && p != null) {
                        p.draw(stride, canvas, o, d, m,
                                zoomFlasherVisible!!, zoomLevel, depthOffset, depthScale,
                                rangeMarkings!!, markingsRangeMaxDepth!!,
                                viewMode,
                                chain, index,
                                rowTimestamp, rowDepth)
                    }

                    // An IllegalStateException from posting is swallowed, and the loop continues
                    // with the next frame.
                    try {
                        surfaceHolder.unlockCanvasAndPost(canvas)
                    } catch (e: IllegalStateException) {
                    }

                    // Prevents the finally block from posting the same canvas a second time.
                    canvas = null // already posted
                }
            } finally {
                // Still posts the canvas if drawing threw, so the lock is released.
                if (canvas != null) {
                    try {
                        surfaceHolder.unlockCanvasAndPost(canvas)
                    } catch (e: IllegalStateException) {
                    }

                }
                if (BuildFlavor.isDebug()) {
                    drawTracer!!.stop()
                    measurement!!.record(drawTracer.elapsedMillis / 1000.0f)

                    // Debug timings are flushed and reported once more than 4 seconds of render
                    // time have been recorded.
                    if (measurement.totalNanos() > TimeUnit.SECONDS.toNanos(4)) {
                        measurement.flush(2)
                        TimeTracer.report()
                    }
                }
                // Fires after the first pass reaching this point, even if no canvas could be
                // locked.
                val listener = this.loadListener
                if (listener != null) {
                    listener.onRendererLoaded()
                    this.loadListener = null
                }
            }
        }

        // Closes the cursor this thread opened once the loop has ended.
        if (cursor != null) {
            cursor!!.close()
            cursor = null
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Lets the render loop go on to poll and draw.
        surfaceReady = true
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // A size or format change triggers a redraw.
        redrawQueue.add(0)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The render loop then stops drawing until surfaceCreated runs again.
        surfaceReady = false
    }
}
