/*
 * Lays out an information slide whose labels sit at fixed points of a 1848 by 1236 design canvas.
 * Without a layoutId argument it inflates its own layout and runs fitToScreen through call() once
 * ViewTools.runOnNextFrame invokes it. With a layoutId, the base class inflates that layout, takes
 * the scale from the width and height arguments, and calls this applyTextLayout directly.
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

public class InfoSlideDetailed extends SlideshowPageFragment implements Callable {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() == null || !getArguments().containsKey("layoutId")) {
            rootView = inflater.inflate(2131492965, container, false);
            // A freshly inflated view still reports zero size, so the fit is handed to
            // ViewTools.runOnNextFrame with this fragment as the Callable.
            ViewTools.runOnNextFrame(rootView, this);
            return rootView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public Object call() throws Exception {
        return fitToScreen();
    }

    public NextFrame fitToScreen() throws Exception {
        width = rootView.getWidth();
        height = rootView.getHeight();

        // The swap makes width the longer side, so a portrait view is fitted as landscape: 600 by
        // 1000 becomes 1000 by 600.
        if (height > width) {
            float tmp = height;
            height = width;
            width = tmp;
        }

        // Cover fit: the larger ratio fills the view and crops the other axis. For 2000 by 1000
        // the scale is 1.082, offsetX is 0 and offsetY is (1000 - 1337.7) / 2 = -168.9.
        scale = Math.max(width / 1848.0f, height / 1236.0f);
        offsetX = (width - scale * 1848) * 0.5f;
        offsetY = (height - scale * 1236) * 0.5f;

        applyTextLayout();

        return NextFrame.SKIP;
    }

    @Override
    protected boolean applyTextLayout() {
        // This is a pixel size that follows the scale directly, so at scale 0.5 it is 18.5 px.
        final float textSize = scaleValue(37);

        TextView text = (TextView)rootView.findViewById(R.id.slide_explanation_water);
        // The numbers are canvas units counted in from the bottom-right corner, as
        // bottomRightSizedParams places them.
        text.setLayoutParams(bottomRightParams(1345, 872));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        text = (TextView)rootView.findViewById(R.id.slide_explanation_school);
        text.setLayoutParams(bottomRightParams(763, 948));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        text = (TextView)rootView.findViewById(R.id.slide_explanation_weed);
        text.setLayoutParams(bottomRightParams(1086, 800));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        text = (TextView)rootView.findViewById(R.id.slide_explanation_bottom);
        text.setLayoutParams(bottomLeftParams(1270, 546));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        text = (TextView)rootView.findViewById(R.id.slide_explanation_fish);
        text.setLayoutParams(bottomRightParams(1308, 694));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        text = (TextView)rootView.findViewById(R.id.slide_explanation_echo);
        text.setLayoutParams(bottomRightParams(1004, 353));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        return true;
    }
}
