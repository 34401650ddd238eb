/*
 * Controls trip playback: toggle switches between playing and stopped.
 */
package eu.eldenia.app.service;

public interface TripReviewAnimationService {

  void toggle(boolean loop);

  void stop();
}
