/*
 * Collects draw requests during a frame and replays them when flush is called. schedule wraps each
 * request in a pooled RenderingTask. Tasks for the main renderer go into one list, which flush
 * reorders by measured weight. Tasks for all other renderers go into a second list, which keeps
 * its call order and is drawn after the first. Nothing is drawn until flush runs, and flush hands
 * the tasks of both lists back to the pool.
 */
package eu.eldenia.app.draw.animation

import android.graphics.Canvas
import android.graphics.RectF
import com.lanreren.deeper.presentation.SonarSignal
import eu.eldenia.app.draw.Supplier
import eu.eldenia.app.draw.render.DataRenderer
import eu.eldenia.app.draw.util.RecycleBin

internal class RenderingScheduler(private val mainRenderer: DataRenderer) {

    /**
     * Pool of reusable tasks, seeded with a RenderingTask whose get() builds new instances.
     */
    private val taskPool: RecycleBin<RenderingTask> = RecycleBin(RenderingTask())
    private val prioritizable: MutableList<RenderingTask> = ArrayList()
    private val ordered: MutableList<RenderingTask> = ArrayList()


    fun schedule(
        renderer: DataRenderer?,
        canvas: Canvas,
        drawingArea: RectF,
        data: Sequence<SonarSignal>,
        scale: Float,
        offset: Int
    ) {
        // A null renderer is dropped silently, so no task is taken from the pool.
        if (renderer == null) {
            return
        }
        val task = taskPool.obtain().apply {
            assign(renderer, canvas, drawingArea, data, scale, offset)
        }

        // Compared by equality; only tasks for the main renderer take part in the weight ordering.
        if (renderer == mainRenderer) {
            prioritizable.add(task)
        } else {
            ordered.add(task)
        }
    }

    fun flush() {
        // Starts at zero, so a task becomes the pivot only with a strictly positive weight, and on
        // ties the earliest wins. If every weight is zero or less, iWeakest stays -1, the backward
        // loop draws nothing and the forward loop draws all tasks in order.
        var weaker = 0f
        var iWeakest = -1
        val size = prioritizable.size
        for (i in 0..<size) {
            val task = prioritizable[i]
            val weight = task.renderer.measure(task.data)
            if (weight > weaker) {
                iWeakest = i
                weaker = weight
            }
        }
        // heaviest task first, then the ones before it, then the ones after it
        for (i in iWeakest downTo 0) {
            val task = prioritizable[i]
            task.renderer.drawSignals(task.canvas, task.drawingArea, task.data, task.scale, task.offset)
        }
        for (i in iWeakest + 1 ..<size) {
            val task = prioritizable[i]
            task.renderer.drawSignals(task.canvas, task.drawingArea, task.data, task.scale, task.offset)
        }
        // Other renderers draw after every main-renderer task, in the order they were scheduled.
        ordered.forEach { task ->
            task.renderer.drawSignals(task.canvas, task.drawingArea, task.data, task.scale, task.offset)
        }
        taskPool.recycle(ordered)
        taskPool.recycle(prioritizable)
    }


    /**
     * Holds the arguments of one schedule call. assign overwrites every field, so a reused
     * instance carries nothing over from its previous use.
     */
    private class RenderingTask : Supplier<RenderingTask> {

        lateinit var canvas: Canvas
        lateinit var drawingArea: RectF
        var scale: Float = 0f
            private set
        lateinit var data: Sequence<SonarSignal>
        lateinit var renderer: DataRenderer
        var offset: Int = 0
            private set

        override fun get(): RenderingTask = RenderingTask()

        internal fun assign(
            renderer: DataRenderer,
            canvas: Canvas,
            drawingArea: RectF,
            data: Sequence<SonarSignal>,
            scale: Float,
            offset: Int
        ) {
            this.canvas = canvas
            this.drawingArea = drawingArea
            this.scale = scale
            this.data = data
            this.renderer = renderer
            this.offset = offset
        }
    }
}
