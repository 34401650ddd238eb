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
            task.c() -> {
                XLog.f("task cancelled")
                Crashlytics.logException(InterruptedException("cancelled task"))
            }
            task.d() -> {
                if (BuildFlavor.isDebug()) {
                    Log.e("#d", "task error", task.f())
                }
                Crashlytics.logException(task.f())
            }
            else -> {
                val result = task.e()
                resultReceiver?.onResult(result)
            }
        }
        return null
    }

    fun subscribe(task: Task<T>?, receiver: TaskResultReceiver<T>) {
        this.resultReceiver = receiver
        task?.a(this, Task.b)
    }

    fun clearReceiver() {
        this.resultReceiver = null
    }
}
