/*
 * Positions five captions of the ice-fishing slide over a 1150 by 750 reference canvas that is
 * fitted inside the page. It always inflates its own layout and waits for the next frame, when
 * call() measures the root view, sets the shared scale and offset fields, and hands off to
 * setupViews.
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

public class InfoSlideIceFishing extends SlideshowPageFragment implements Callable
{
    @Override
    public Object call ()
    {
        return layoutPage();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.slide_ice_fishing, container, false);
        ViewTools.runOnNextFrame(rootView, (Callable) this);
        return rootView;
    }

    public NextFrame layoutPage ()
    {
        width  = rootView.getWidth();
        height = rootView.getHeight();
        if (height > width)
        {
            float t = width;
            width = height;
            height = t;
        }
        // Min fits the whole canvas inside the page and centres it, leaving bars on one axis: for
        // 1920 by 1080, scale is min(1.670, 1.44) = 1.44, offsetX is (1920 - 1656) / 2 = 132 and
        // offsetY is 0.
        scale = Math.min(width / 1150f, height / 750f);
        offsetX = (width - 1150f * scale) * 0.5f;
        offsetY = (height - 750f * scale) * 0.5f;

        setupViews();
        return NextFrame.SKIP;
    }

    @Override
    protected boolean setupViews ()
    {
        float textSize = scaleValue(25f);

        TextView t = (TextView) rootView.findViewById(R.id.text6);
        // The third argument gives a scaled fixed width, and -2 makes the height wrap its content,
        // so the caption text wraps within that width.
        t.setLayoutParams(createBottomRightParams(389f, 689f, 160f, -2f));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        t = (TextView) rootView.findViewById(R.id.text3);
        t.setLayoutParams(createBottomLeftParams(13f, 530f, 180f, -2f));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        t = (TextView) rootView.findViewById(R.id.text4);
        t.setLayoutParams(createBottomRightParams(377f, 22f, 132f, -2f));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        t = (TextView) rootView.findViewById(R.id.text7);
        t.setLayoutParams(createBottomLeftParams(785f, 222f, 180f, -2f));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        t = (TextView) rootView.findViewById(R.id.text8);
        t.setLayoutParams(createBottomLeftParams(810f, 432f, 132f, -2f));
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        return true;
    }
}
