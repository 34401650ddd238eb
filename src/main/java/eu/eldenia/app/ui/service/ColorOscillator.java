package eu.eldenia.app.ui.service;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

/**
 * This class handles the oscillation of a piece of text between two colors. A
 * {@link ColorOscillator} can be started and stopped and its animation
 * properties are immutable. Clients should supply the parameters via
 * constructor. Animation will be done by animating the text color of
 * the target {@link TextView}.
 * 
 * @see ColorOscillator.ColorFlipper
 */
@SuppressLint("NewApi")
public class ColorOscillator {

    final int firstColor;
    final int secondColor;
    final int duration;

    private ColorFlipper flipper;
    private ObjectAnimator animator;

    public ColorOscillator(int firstColor, int secondColor, int duration) {
        super();
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        this.duration = duration;
    }

    /**
     * Starts the oscillation on the target {@link TextView}.
     * 
     * @param asyncaThread
     *        a handler (preferably the same running on UI thread)
     * @param textView
     *        the target to apply the oscillating text color
     */
    @SuppressWarnings("unused")
    public void start(Handler asyncaThread, TextView textView) {
        animator = ObjectAnimator.ofInt(textView, "textColor", this.firstColor, this.secondColor);
        animator.setDuration(this.duration);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /** Stops the current oscillation. */
    @SuppressWarnings("unused")
    public void stop() {
        if (this.flipper != null) {
            flipper.cancel();
            this.flipper = null;
        }
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }

    /**
     * Returns whether an oscillation is in running state.
     * 
     * @return <code>true</code> if {@link #start(Handler, TextView)} has been called before
     *         invoking this method, <code>false</code> otherwise
     */
    @SuppressWarnings("unused")
    public boolean isRunning() {
        return this.flipper != null || this.animator != null;
    }

    /* PRIVATE */

    /** Flips the text color between the two colors of the oscillator. */
    private static class ColorFlipper implements Runnable {

        private boolean useFirstColor;

        ColorOscillator oscillator;
        private Handler handler;
        private TextView textView;

        @Override
        public void run() {
            textView.setTextColor(this.useFirstColor ? oscillator.firstColor : oscillator.secondColor);
            this.useFirstColor = !this.useFirstColor;
            handler.postDelayed(this, oscillator.duration);
        }

        /** Cancels the color flipping aka the oscillation. */
        public void cancel() {
            handler.removeCallbacks(this);
        }
    }
}
