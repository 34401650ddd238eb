/*
 * Delivers a Bolts task's outcome to a receiver. subscribe stores the receiver and chains this
 * monitor onto the task with the UI-thread executor, so handleTask runs there after the task
 * completes. Cancellation and faults are only logged; a successful result goes to whichever
 * receiver is set at that moment.
 */
package eu.eldenia.app.map.offline

import android.util.Log
import bolts.Continuation
import bolts.Task
import com.crashlytics.android.Crashlytics
import com.elvishew.xlog.XLog
import eu.eldenia.common.BuildFlavor

class TaskMonitor<T> : Continuation<T, Void?> {
    private var resultReceiver: TaskResultReceiver<T>? = null

    override fun then(task: Task<T>): Void? = handleTask(task)

    val hasReceiver: Boolean
        get() = resultReceiver != null

    fun handleTask(task: Task<T>): Void? {
        when {
            task.isCancelled -> {
                XLog.w("task cancelled")
                Crashlytics.logException(InterruptedException("cancelled task"))
            }
            task.isFaulted -> {
                if (BuildFlavor.isDebug()) {
                    Log.e("#d", "task error", task.error)
                }
                Crashlytics.logException(task.error)
            }
            else -> {
                val result = task.result
                // If clearReceiver ran before completion, the result is dropped.
                resultReceiver?.onResult(result)
            }
        }
        return null
    }

    /**
     * A null task still replaces the receiver but schedules nothing.
     */
    fun subscribe(task: Task<T>?, receiver: TaskResultReceiver<T>) {
        this.resultReceiver = receiver
        task?.continueWith(this, Task.UI_THREAD_EXECUTOR)
    }

    fun clearReceiver() {
        this.resultReceiver = null
    }
}
