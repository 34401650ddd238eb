package eu.eldenia.common.utils.adapter;

import android.content.Context;
import android.os.Handler;

import eu.eldenia.common.utils.LooperExtKt;

/**
 * Responsible for managing threads for correct background processing,
 * and for thread message posting helpers.
 */
public final class ThreadUtils {
    public static void prepareLooper() {
        LooperExtKt.assertWorkerThread();
    }

    @Deprecated
    public static void postToMainThread(Context context, Runnable runnable) {
        new Handler(context.getMainLooper()).post(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        LooperExtKt.runOnMainThread(runnable);
    }
}
