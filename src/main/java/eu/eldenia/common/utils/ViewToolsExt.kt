/*
 * Sizes a ListView tall enough to show every row by measuring each adapter view, and rounds a
 * float to an int.
 */
package eu.eldenia.common.utils

import android.view.View
import android.view.ViewGroup
import android.widget.ListView

@Suppress("NOTHING_TO_INLINE")
inline fun ListView.setListViewHeightBasedOnChildren(extra: Int) {
    // With no adapter the height is left unchanged.
    val listAdapter = adapter ?: return
    val desiredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED)
    var totalHeight = extra
    var view: View? = null
    for (i in 0 until listAdapter.count) {
        view = listAdapter.getView(i, view, this)

        if (i == 0)
            view.layoutParams = ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
        totalHeight += view.measuredHeight
    }
    val params = layoutParams
    // Rows plus dividers, 3 dp per row and 50 dp more: rows 3×40 px, divider 2, density 2 gives
    // 120+4+18=142, plus 100 = 242.
    params.height = (totalHeight + dividerHeight * (listAdapter.count - 1) +
            listAdapter.count * 3 * resources.displayMetrics.density).toInt() + (50 * resources.displayMetrics.density).toInt()
    layoutParams = params
}

@Suppress("NOTHING_TO_INLINE")
inline fun Float.dpToPx(): Int = (this + 0.5f).toInt()
