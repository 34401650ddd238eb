/*
 * Alpha animation that can hold still; the last alpha it computed is kept in alpha.
 */
package com.lanreren.deeper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

public class PausableAlphaAnimation extends AlphaAnimation {

    private boolean paused;
    private long pauseOffset;
    private float alpha;

    public PausableAlphaAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation t) {
        // The first paused frame records the elapsed time, and each later frame moves the start to
        // keep it: started at 1000, paused at 1300 gives offset 300, so at 1500 the start becomes
        // 1200.
        if (paused && pauseOffset == 0) pauseOffset = currentTime - getStartTime();
        if (paused) setStartTime(currentTime - pauseOffset);
        boolean more = super.getTransformation(currentTime, t);
        alpha = t.getAlpha();
        return more;
    }
}
