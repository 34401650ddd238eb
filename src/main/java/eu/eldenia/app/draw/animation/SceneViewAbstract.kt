/*
 * Surface view base that sizes its depth ruler on layout and derives a usable drawing height by
 * taking the top and bottom margins off the view height. The width and height used here are the
 * class's own fields. They are refilled from the view's size only when layout reports a change or
 * when width is 0.
 */
package eu.eldenia.app.draw.animation

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import eu.eldenia.app.draw.R

abstract class SceneViewAbstract : SurfaceView {

    protected var heightOrig: Int = 0
    protected var depthRangeMarginBottom: Int = 0
    protected var depthRangeMarginTop: Int = 0
    var depthRuler: DepthRulerAbstract

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        depthRuler = DepthRuler2013(context)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Because resetWidth sets width to 0, the next layout recomputes all of this even if the
        // bounds did not change.
        if (changed || width == 0) {
            depthRangeMarginTop = getResources().getDimensionPixelOffset(R.dimen.sonar_scale_margin_top)
            depthRangeMarginBottom = getResources().getDimensionPixelOffset(R.dimen.sonar_scale_margin_bottom)
            width = getWidth()
            heightOrig = getHeight()
            // For example, a view 800 px tall with margins of 20 and 40 gives a height of 740.
            height = heightOrig - depthRangeMarginTop - depthRangeMarginBottom

            // The ruler gets the full height, not the height with the margins removed.
            depthRuler.onSizeChanged(width, heightOrig)

            // shift the ruler origin left by its scale width
            depthRuler.origin = depthRuler.origin - depthRuler.scaleWidth
        }

        super.onLayout(changed, left, top, right, bottom)
    }

    fun resetWidth() {
        width = 0
    }

    fun release() {
    }

    internal var width: Int = 0
    internal var height: Int = 0
}
