/*
 * Static view helpers that forward to ViewExtKt, DisplayMetricsExtKt and ViewToolsExtKt. NextFrame
 * is the value an action given to runOnNextFrame returns to decide whether the upcoming frame is
 * drawn.
 */
package eu.eldenia.common.utils.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import eu.eldenia.common.utils.DisplayMetricsExtKt;
import eu.eldenia.common.utils.ViewExtKt;
import eu.eldenia.common.utils.ViewToolsExtKt;

import java.util.concurrent.Callable;

/**
 * Helper class for common view operations
 */
public final class ViewTools {
    public enum NextFrame {
        /**
         * Forget painting for this frame.
         */
        SKIP,
        /**
         * Paint this frame.
         */
        DRAW
    }

    /**
     * The action runs once, before the next draw of hookView; a null view registers nothing.
     */
    public static void runOnNextFrame(View hookView, Callable<NextFrame> action) {
        ViewExtKt.runOnNextPreDraw(hookView, action);
    }

    // the name the home screen calls
    public static int roundToInt(float value) {
        // Math.round rounds halves toward positive infinity, e.g. 2.5f gives 3 and -2.5f gives -2.
        return Math.round(value);
    }

    public static int getDisplayWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Each call passes a new, empty DisplayMetrics. Width comes from the maximal-dimension
        // helper and height, below, from the minimal one.
        return DisplayMetricsExtKt.getScreenMaximalDimension(metrics, context);
    }

    public static int getDisplayHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        return DisplayMetricsExtKt.getScreenMinimalDimension(metrics, context);
    }

    public static int dpToPixels(float dpAmount) {
        return ViewToolsExtKt.dpToPx(dpAmount);
    }

    public static void adjustListView(ListView listView, int heightRemovedOfABUList) {
        ViewToolsExtKt.setListViewHeightBasedOnChildren(listView, heightRemovedOfABUList);
    }
}
