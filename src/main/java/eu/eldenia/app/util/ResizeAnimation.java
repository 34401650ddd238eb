/*
 * Animates a view's layout height between baseHeight and baseHeight plus targetHeight, growing
 * when expanding and shrinking otherwise. It can also make a second view follow at a fixed height
 * offset. Each frame sets the height and requests layout.
 */
package eu.eldenia.app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    View view;
    View secondaryView;
    int baseHeight = 0;
    int extraOffset = 0;
    int targetHeight;
    // increase / decrease the view's height
    boolean expanding;

    /**
     * Added to the main view's height to size secondaryView. No constructor takes it, so it is set
     * on the field directly.
     */
    int secondaryHeightDelta;

    public ResizeAnimation (View view, int targetHeight, boolean expanding) {
        this.view = view;
        baseHeight = 0;
        extraOffset = 0;
        this.targetHeight = targetHeight;
        this.expanding = expanding;
    }

    @Override
    protected void applyTransformation (float interpolatedTime, Transformation transformation) {
        // Example: targetHeight 200 at time 0.25 gives 50 when expanding and 150 when shrinking;
        // the int cast truncates.
        int deltaHeight;
        if (expanding) {
            deltaHeight = (int)(targetHeight * interpolatedTime);
        } else {
            deltaHeight = (int)(targetHeight * (1 - interpolatedTime));
        }

        view.getLayoutParams().height = baseHeight + deltaHeight;
        view.requestLayout();

        if (secondaryView != null) {
            secondaryView.getLayoutParams().height = view.getLayoutParams().height + secondaryHeightDelta;
            secondaryView.requestLayout();
        }
    }

    @Override
    public void initialize (int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds () {
        return true;
    }
}
