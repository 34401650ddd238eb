/*
 * Base page for the promo slideshow that maps points on a fixed design canvas onto the real view
 * through a shared scale and centring offset. Subclasses fill width, height, scale and the
 * offsets, then build RelativeLayout params with the corner helpers and size text with scaleValue.
 * The default onCreateView reads layoutId, width and height from the arguments and calls
 * applyTextLayout at once, and that method does nothing here.
 */
package eu.eldenia.app.ui.promo;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import eu.eldenia.common.utils.adapter.ViewTools;

public class SlideshowPageFragment extends Fragment {
    protected View rootView;
    protected Handler handler;

    protected float width;
    protected float height;

    protected float scale;

    protected float offsetX;
    protected float offsetY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle is required, and a missing one throws here.
        rootView = inflater.inflate(getArguments().getInt("layoutId"), container, false);
        handler = new Handler();

        width = getArguments().getInt("width");
        height = getArguments().getInt("height");

        // Cover fit of a 1848 by 1236 canvas: a 924 by 618 view gives a scale of 0.5 and both
        // offsets 0.
        scale = Math.max(width / 1848.0f, height / 1236.0f);
        offsetX = (width - scale * 1848) * 0.5f;
        offsetY = (height - scale * 1236) * 0.5f;

        applyTextLayout();

        return rootView;
    }

    protected final RelativeLayout.LayoutParams makeLayoutParams(float x, float y, float width, float height) {
        // Each canvas point is multiplied by scale, shifted by the offset and passed through
        // dpToPixels, so the scaled value is treated as dp.
        final int left = ViewTools.dpToPixels((x * scale) + offsetX);
        final int top = ViewTools.dpToPixels((y * scale) + offsetY);

        // WRAP_CONTENT passes through unscaled, while any other size is scaled and converted like
        // the position.
        final int w = width == RelativeLayout.LayoutParams.WRAP_CONTENT ? RelativeLayout.LayoutParams.WRAP_CONTENT : ViewTools.dpToPixels(width * scale);
        final int h = height == RelativeLayout.LayoutParams.WRAP_CONTENT ? RelativeLayout.LayoutParams.WRAP_CONTENT : ViewTools.dpToPixels(height * scale);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
        p.setMargins(left, top, 0, 0);

        return p;
    }

    protected final RelativeLayout.LayoutParams bottomLeftParams(float x, float y) {
        return bottomLeftSizedParams(x, y, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    protected final RelativeLayout.LayoutParams bottomLeftSizedParams(float x, float y, float width, float height) {
        RelativeLayout.LayoutParams p = makeLayoutParams(x, y, width, height);
        // The top margin moves to the bottom, so y counts up from the parent's bottom edge.
        p.setMargins(p.leftMargin, 0, 0, p.topMargin);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        return p;
    }

    protected final RelativeLayout.LayoutParams bottomRightParams(float x, float y) {
        return bottomRightSizedParams(x, y, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    protected final RelativeLayout.LayoutParams bottomRightSizedParams(float x, float y, float width, float height) {
        RelativeLayout.LayoutParams p = makeLayoutParams(x, y, width, height);
        // The left margin becomes the right margin and the top becomes the bottom, so x and y
        // count in from the bottom-right corner.
        p.setMargins(0, 0, p.leftMargin, p.topMargin);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        return p;
    }

    protected final float scaleValue(float value) {
        // Unlike makeLayoutParams this does no dp conversion, and callers use the result as a
        // pixel text size.
        return value * scale;
    }

    protected boolean applyTextLayout() {
        return false;
    }
}
