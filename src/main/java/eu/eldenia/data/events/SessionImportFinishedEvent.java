package eu.eldenia.data.events;

/**
 *
 * Message which indicates the session import has been finished.
 *
 */

public final class SessionImportFinishedEvent {

}
