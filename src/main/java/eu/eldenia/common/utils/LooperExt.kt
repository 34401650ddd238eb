/*
 * Thread helpers: one throws only when the debug flag is set and the caller is on the main looper;
 * the other queues a runnable on the main looper.
 */
package eu.eldenia.common.utils

import android.os.Handler
import android.os.Looper
import eu.eldenia.common.CommonConfig

@Suppress("NOTHING_TO_INLINE")
inline fun assertWorkerThread() {
    if (CommonConfig.isDebugFlag && Looper.myLooper() == Looper.getMainLooper()) {
        throw IllegalStateException("Must be called on worker thread")
    }
}


@Suppress("NOTHING_TO_INLINE")
inline fun runOnMainThread(runnable: Runnable) {
    Handler(Looper.getMainLooper()).post(runnable)

}
