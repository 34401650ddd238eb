/*
 * Plays back a trip by calling a gesture listener's onScroll from a background thread, using a
 * seek bar as the speed control and a button that shows play or pause. Each 20 ms tick scrolls by
 * a step derived from the seek bar, until the shared position plus that step reaches the shared
 * maximum, optionally rewinding to loop. The position objects come from the caller and are only
 * read here, except when rewinding. stop clears playing, drops the thread reference and restores
 * the play icon on the UI thread.
 */
package eu.eldenia.app.service;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;

import eu.eldenia.app.draw.util.AtomicDouble;
import eu.eldenia.app.ui.view.VerticalSeekBar;
import eu.eldenia.common.utils.DeviceUtils;
import eu.eldenia.common.utils.adapter.ThreadUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class TripReviewAnimationServiceImpl implements TripReviewAnimationService {

  private Context context;
  private VerticalSeekBar seekBar;
  private ImageView playButton;
  private GestureDetector.OnGestureListener gestureListener;
  private volatile Thread animationThread;
  private volatile boolean playing = false;
  /**
   * Stays 0 until the first tick computes it; the loop condition and rewindIfAtEnd use the last
   * computed step.
   */
  private float scrollStep;
  private AtomicInteger maxPosition = new AtomicInteger(-1);
  private AtomicDouble currentPosition = new AtomicDouble(0);
  private TripReviewAnimationFinished finishedCallback;

  /**
   * Sets up the trip player.
   */
  public TripReviewAnimationServiceImpl(final Context context,
                                        final VerticalSeekBar seekBar,
                                        final ImageView playButton,
                                        final GestureDetector.OnGestureListener gestureListener,
                                        final AtomicInteger maxPosition,
                                        final AtomicDouble currentPosition,
                                        final TripReviewAnimationFinished finishedCallback) {
    this.context = context;
    this.playButton = playButton;
    this.seekBar = seekBar;
    this.gestureListener = gestureListener;
    this.maxPosition = maxPosition;
    this.currentPosition = currentPosition;
    this.finishedCallback = finishedCallback;

    // Progress runs from 0 to 200; the default 50 gives 50/40 = 1.25 pixels per tick before
    // density scaling.
    seekBar.setMax(200);
    seekBar.setProgress(50);
  }

  /**
   * Starts or stops scrolling through trip points at the assigned speed.
   */
  @Override
  public void toggle(boolean loop) {

    if (playing) {
      stop();
    } else {
      // Looping playback also rewinds before starting and vibrates once.
      if (loop) {
        rewindIfAtEnd(true);
      }
      startPlayback(loop);
      if (loop) {
        DeviceUtils.Companion.vibrate2(context);
      }
    }
  }

  public void startPlayback(final boolean loop) {

    // Set before the thread starts so the loop condition holds. Replacing animationThread makes
    // any older thread exit, because the loop checks its identity.
    playing = true;
    animationThread = new Thread(() -> animateLoop(loop));

    // Start animation in the background thread.
    animationThread.start();

    // Show pause icon in the UI thread.
    ThreadUtils.postToMainThread(context, this::showPauseIcon);
  }

  private void animateLoop(final boolean loop) {
    while (currentPosition.get() + scrollStep < maxPosition.get() && playing
        && animationThread == Thread.currentThread()) {
      // For example, progress 80 gives 2.0, which becomes 4.0 pixels per 20 ms at density 2;
      // progress 0 gives 0.1.
      scrollStep = (seekBar.getProgress() > 0) ? ((float) seekBar.getProgress()) / 40 : 0.1f;
      scrollStep *= context.getResources()
          .getDisplayMetrics().density;
      gestureListener.onScroll(null, null, scrollStep, 0);

      SystemClock.sleep(20);
      rewindIfAtEnd(loop);
    }

    // A superseded thread exits without calling back or running stop, so it cannot end the newer
    // playback.
    if (animationThread != Thread.currentThread()) {
      return;
    }
    // The callback fires only when the loop ends by reaching the end, not after an external stop.
    if (playing && finishedCallback != null) {
      finishedCallback.onAnimationFinished();
    }
    stop();
  }

  private void showPauseIcon() {
    this.playButton.setImageResource(android.R.drawable.ic_media_pause);
    animateControls(true);
  }

  private void rewindIfAtEnd(final boolean loop) {
    if (loop) {
      // Check if animation has reached the end and needs to loop.
      if (currentPosition.get() + scrollStep >= maxPosition.get()) {
        // When looping, it scrolls by zero and resets the position to 0 once the next step would
        // reach the maximum.
        gestureListener.onScroll(null, null, 0, 0);
        currentPosition.set(0);
      }

    }
  }

  @Override
  public void stop() {
    // The context must be an Activity for the cast below. Clearing the reference makes the running
    // loop fail its identity check after the current tick.
    playing = false;

    if (animationThread != null) {
      animationThread.interrupt();
      animationThread = null;
    }

    // Show play icon in the UI thread.
    ((Activity) context).runOnUiThread(this::showPlayIcon);
  }

  private void showPlayIcon() {
    this.playButton.setImageResource(android.R.drawable.ic_media_play);
    animateControls(false);
  }

  /**
   * Showing fades the seek bar in at x 0; hiding slides it to -120 and fades it out without
   * changing its visibility.
   */
  private void animateControls(final boolean visible) {
    if (visible) {
      seekBar.setVisibility(View.VISIBLE);
      seekBar.setAlpha(0);
      seekBar.animate()
          .translationXBy(-120)
          .translationX(0)
          .alpha(1);
    } else {
      seekBar.animate()
          .translationXBy(0)
          .translationX(-120)
          .alpha(0);
    }
  }
}
