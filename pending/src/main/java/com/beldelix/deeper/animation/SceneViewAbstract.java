/*
 * Caches the view size and the top and bottom plot paddings from resources on each changed or
 * forced layout. It derives the plot height and rebuilds the DepthRangeMarks for those sizes
 * before the normal SurfaceView layout runs.
 */
package com.beldelix.deeper.animation;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.SurfaceView;

public abstract class SceneViewAbstract extends SurfaceView {
    protected int topPadding;
    protected int bottomPadding;
    protected int plotHeight;
    protected int viewWidth;
    protected int viewHeight;
    protected DepthRangeMarks depthMarks = null;

    public SceneViewAbstract(Context context) {
        super(context);
    }

    public SceneViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SceneViewAbstract(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A viewWidth of 0 means the sizes were never computed or were cleared.
        if (changed || viewWidth == 0) {
            viewWidth = this.getWidth();
            final Resources resources = getResources();
            topPadding = resources.getDimensionPixelOffset(R.dimen.plot_padding_top);
            bottomPadding = resources.getDimensionPixelOffset(R.dimen.plot_padding_bottom);
            viewHeight = this.getHeight();
            plotHeight = viewHeight - topPadding - bottomPadding;

            depthMarks = new DepthRangeMarks(this.getContext(), plotHeight, viewWidth,
                    topPadding,
                    viewHeight);
            depthMarks.setOffset(depthMarks.getFullWidth() - depthMarks.getWidth());
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The next onLayout, here and in SceneView, then recomputes everything even if the bounds are
     * unchanged.
     */
    public void invalidateLayout() {
        // force recalculations
        viewWidth = 0;
    }

    public void release() {

    }
}
