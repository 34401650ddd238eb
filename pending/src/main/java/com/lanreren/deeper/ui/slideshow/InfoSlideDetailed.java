/*
 * Lays out a fixed slide of six captions over an 1848 by 1236 reference canvas, scaled so the
 * canvas covers the page. Without a "layoutId" argument, it inflates its own layout and defers
 * sizing to the next frame, because the root view has no size yet; ViewTools then calls call(),
 * which measures the view, sets the shared scale and offsets, and positions the captions through
 * setupViews. With a "layoutId" argument, the base class does all of this from the "width" and
 * "height" arguments instead.
 */
package com.lanreren.deeper.ui.slideshow;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanreren.deeper.R;
import com.lanreren.deeper.ui.ViewTools;
import com.lanreren.deeper.ui.ViewTools.NextFrame;

import java.util.concurrent.Callable;

public class InfoSlideDetailed extends SlideshowPageFragment implements Callable
{
    @Override
    public Object call ()
    {
        return layoutPage();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (getArguments() == null || !getArguments().containsKey("layoutId"))
        {
            rootView = inflater.inflate(R.layout.slide_detailed, container, false);
            ViewTools.runOnNextFrame(rootView, (Callable) this);
        }
        else
        {
            // The base class reads "layoutId", "width" and "height" from the arguments and calls
            // setupViews itself.
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }

        return rootView;
    }

    public NextFrame layoutPage ()
    {
        width  = rootView.getWidth();
        height = rootView.getHeight();
        // Swapping puts the larger side in width, so a portrait measurement is treated as
        // landscape.
        if (height > width)
        {
            float t = width;
            width = height;
            height = t;
        }
        // Max means the canvas covers the page and is cropped evenly on one axis: for 2000 by
        // 1200, scale is max(1.082, 0.971) = 1.082, offsetX is 0 and offsetY is (1200 - 1337.7) /
        // 2, about -69.
        scale = Math.max(width / 1848f, height / 1236f);
        offsetX = (width - 1848f * scale) * 0.5f;
        offsetY = (height - 1236f * scale) * 0.5f;

        setupViews();
        return NextFrame.SKIP;
    }

    @Override
    protected boolean setupViews ()
    {
        // Text uses the same canvas-to-pixel scale as the positions, so it grows with the artwork.
        float textSize = scaleValue(37f);
        TextView t = (TextView) rootView.findViewById(R.id.text0);
        t.setLayoutParams(createBottomRightParams(1345f, 872f));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        t = (TextView) rootView.findViewById(R.id.text1);
        t.setLayoutParams(createBottomRightParams(763f, 948f));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        t = (TextView) rootView.findViewById(R.id.text2);
        t.setLayoutParams(createBottomRightParams(1086f, 800f));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        t = (TextView) rootView.findViewById(R.id.text3);
        t.setLayoutParams(createBottomLeftParams(1270f, 546f));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        t = (TextView) rootView.findViewById(R.id.text4);
        t.setLayoutParams(createBottomRightParams(1308f, 694f));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        t = (TextView) rootView.findViewById(R.id.text5);
        t.setLayoutParams(createBottomRightParams(1004f, 353f));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        return true;
    }
}
