/*
 * Base page for the slideshow: it holds the root view and a transform from a reference canvas to
 * pixels, and shares both with subclasses through protected fields. By default it inflates the
 * layout named in the "layoutId" argument and sizes it from the "width" and "height" arguments,
 * scaling an 1848 by 1236 canvas to cover that area. Subclasses that measure later reset the same
 * fields before calling setupViews. The helpers turn canvas coordinates into RelativeLayout
 * parameters anchored to the bottom edge, or to the bottom-right corner.
 */
package com.lanreren.deeper.ui.slideshow;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanreren.deeper.ui.ViewTools;

public class SlideshowPageFragment extends Fragment
{
    protected View rootView;
    protected Handler handler;
    protected float width;
    protected float height;
    protected float scale;
    protected float offsetX;
    protected float offsetY;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(getArguments().getInt("layoutId"), container, false);
        handler = new Handler();
        width  = getArguments().getInt("width");
        height = getArguments().getInt("height");
        scale = Math.max(width / 1848f, height / 1236f);
        offsetX = (width - 1848f * scale) * 0.5f;
        offsetY = (height - 1236f * scale) * 0.5f;
        setupViews();
        return rootView;
    }

    protected final RelativeLayout.LayoutParams createLayoutParams (float x, float y, float w, float h)
    {
        // Position is x * scale + offsetX, rounded: with scale 1.44 and offsetX 132, x of 100
        // becomes 276.
        int left = ViewTools.round(x * scale + offsetX);
        int top  = ViewTools.round(y * scale + offsetY);
        // -2 is the sentinel for wrap-content; any other size is scaled without the offset.
        int width = (w == -2f) ? RelativeLayout.LayoutParams.WRAP_CONTENT : ViewTools.round(w * scale);
        int height = (h == -2f) ? RelativeLayout.LayoutParams.WRAP_CONTENT : ViewTools.round(h * scale);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
        p.setMargins(left, top, 0, 0);
        return p;
    }

    protected final RelativeLayout.LayoutParams createBottomLeftParams (float x, float y)
    {
        return createBottomLeftParams(x, y, -2f, -2f);
    }

    protected final RelativeLayout.LayoutParams createBottomLeftParams (float x, float y, float w, float h)
    {
        RelativeLayout.LayoutParams p = createLayoutParams(x, y, w, h);
        // The computed top becomes the bottom margin, so y is measured up from the parent's bottom
        // edge.
        p.setMargins(p.leftMargin, 0, 0, p.topMargin);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return p;
    }

    protected final RelativeLayout.LayoutParams createBottomRightParams (float x, float y)
    {
        return createBottomRightParams(x, y, -2f, -2f);
    }

    protected final RelativeLayout.LayoutParams createBottomRightParams (float x, float y, float w, float h)
    {
        RelativeLayout.LayoutParams p = createLayoutParams(x, y, w, h);
        // The computed left also becomes the right margin, so x is measured in from the right
        // edge.
        p.setMargins(0, 0, p.leftMargin, p.topMargin);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return p;
    }

    protected final float scaleValue (float v)
    {
        return v * scale;
    }

    protected boolean setupViews ()
    {
        // By default nothing is placed; onCreateView ignores the result.
        return false;
    }
}
