/*
 * Lays out the ice-fishing slide from its own fixed layout by fitting a 1150 by 750 design canvas
 * inside the view. onCreateView hands this fragment to ViewTools.runOnNextFrame, and call() then
 * runs fitToScreen. fitToScreen fills the shared scale and offset fields and places five labels
 * through applyTextLayout.
 */
package eu.eldenia.app.ui.promo;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanreren.deeper.R;

import eu.eldenia.common.utils.adapter.ViewTools;
import eu.eldenia.common.utils.adapter.ViewTools.NextFrame;

import java.util.concurrent.Callable;

public class InfoSlideIceFishing extends SlideshowPageFragment implements Callable {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131492966, container, false);
        ViewTools.runOnNextFrame(rootView, this);
        return rootView;
    }

    @Override
    public Object call() throws Exception {
        return fitToScreen();
    }

    public NextFrame fitToScreen() throws Exception {
        width = rootView.getWidth();
        height = rootView.getHeight();

        if (height > width) {
            float tmp = height;
            height = width;
            width = tmp;
        }

        // Contain fit: the smaller ratio keeps the whole canvas visible and centres it. For 2000
        // by 1000 the scale is min(1.739, 1.333) = 1.333, offsetX is (2000 - 1533.3) / 2 = 233.3
        // and offsetY is 0.
        scale = Math.min(width / 1150.0f, height / 750.0f);
        offsetX = (width - scale * 1150) * 0.5f;
        offsetY = (height - scale * 750) * 0.5f;

        applyTextLayout();

        return NextFrame.SKIP;
    }

    @Override
    protected boolean applyTextLayout() {
        final float textSize = scaleValue(25);

        TextView text = (TextView)rootView.findViewById(R.id.slide_explanation_ice);
        // The last two arguments are width and height in canvas units. Because -2 is WRAP_CONTENT,
        // this label gets a scaled fixed width of 160 and a wrapped height.
        text.setLayoutParams(bottomRightSizedParams(389, 689, 160, -2));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        text = (TextView)rootView.findViewById(R.id.slide_explanation_bottom);
        text.setLayoutParams(bottomLeftSizedParams(13, 530, 180, -2));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        text = (TextView)rootView.findViewById(R.id.slide_explanation_fish);
        text.setLayoutParams(bottomRightSizedParams(377, 22, 132, -2));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        text = (TextView)rootView.findViewById(R.id.slide_explanation_bottom2);
        text.setLayoutParams(bottomLeftSizedParams(785, 222, 180, -2));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        text = (TextView)rootView.findViewById(R.id.slide_explanation_fish2);
        text.setLayoutParams(bottomLeftSizedParams(810, 432, 132, -2));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        return true;
    }
}
