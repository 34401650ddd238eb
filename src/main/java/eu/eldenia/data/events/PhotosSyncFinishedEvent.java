package eu.eldenia.data.events;

/**
 *
 * Indicates that the photo sync has finished.
 *
 */

public final class PhotosSyncFinishedEvent {

}
