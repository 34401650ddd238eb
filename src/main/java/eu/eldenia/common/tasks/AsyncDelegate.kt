/*
 * Runs the subclass's runInBackground on an AsyncTask executor, serial or pooled, with an
 * interruption logged rather than thrown.
 */
package eu.eldenia.common.tasks

import android.os.AsyncTask
import com.elvishew.xlog.XLog

abstract class AsyncDelegate : AsyncTask<Any?, Any?, Any?>() {

  override fun doInBackground(vararg unused: Any?): Any? {
    try {
      runInBackground()
    } catch (e: InterruptedException) {
      XLog.e(javaClass.simpleName + " task was interrupted!")
    }

    // The task never produces a result.
    return null
  }

  fun executeSerial() {
    executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
  }

  fun executeOnThreadPool() {
    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
  }

  @Throws(InterruptedException::class)
  protected abstract fun runInBackground()
}
