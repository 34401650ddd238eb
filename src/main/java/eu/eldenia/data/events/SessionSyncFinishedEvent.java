package eu.eldenia.data.events;

/**
 *
 * Indicates that all Couchbase SESSION documents were sync'ed.
 *
 */

public final class SessionSyncFinishedEvent {

}
