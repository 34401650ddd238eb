/*
 * Static entry points that convert density-independent values to pixels by delegating to
 * DisplayMetricsExtKt, passing null as its first argument along with the caller's context.
 */
package eu.eldenia.common.utils.adapter;

import android.content.Context;

import eu.eldenia.common.utils.DisplayMetricsExtKt;

/**
 * Encapsulates system device display handling.
 */
public class DisplayUtils {
    public static int dpToPx(final Context context, final int dp)
    {
        return DisplayMetricsExtKt.dpToPx(null, context, dp);
    }

    public static int dipToPx(final float dp, final Context context)
    {
        return DisplayMetricsExtKt.dimensionToPx(null, context, dp);
    }
}
