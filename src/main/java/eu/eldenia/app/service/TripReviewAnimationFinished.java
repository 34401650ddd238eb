/*
 * Callback fired when trip playback reaches its end while playing.
 */
package eu.eldenia.app.service;

public interface TripReviewAnimationFinished {

  void onAnimationFinished();
}
