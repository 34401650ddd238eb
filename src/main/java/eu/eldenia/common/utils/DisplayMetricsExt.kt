/*
 * Converts dp values to pixels and reports the screen's longer and shorter pixel edge. The
 * conversions use density data from the Context. The screen-size functions overwrite the receiver
 * metrics with the default display's values.
 */
package eu.eldenia.common.utils

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

fun DisplayMetrics?.dpToPx(context: Context, dp: Int): Int {
    val density = context.resources.displayMetrics.density
    // The result is truncated, so 10dp at density 1.5 gives 15 and 1dp at 1.5 gives 1.
    return (dp * density).toInt()
}

fun DisplayMetrics?.dimensionToPx(ctx: Context, dimension: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, ctx.resources.displayMetrics).toInt()

/**
 * To get the [DisplayMetrics] maximal value and to be independent of the screen rotation
 */
fun DisplayMetrics.getScreenMaximalDimension(context: Context): Int {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val metrics = this
    // Fills the receiver in place, which replaces any values it held before.
    windowManager.defaultDisplay.getMetrics(metrics)

    // Taking the larger edge gives the same number in portrait and landscape.
    return Math.max(metrics.widthPixels, metrics.heightPixels)
}

fun DisplayMetrics.getScreenMinimalDimension(context: Context): Int {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val metrics = this
    windowManager.defaultDisplay.getMetrics(metrics)

    return Math.min(metrics.widthPixels, metrics.heightPixels)
}
