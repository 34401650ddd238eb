package eu.eldenia.data.events;

/**
 *
 * Indicates that all Couchbase documents were sync'ed.
 *
 */

public final class AllDocsSyncFinishedEvent {

}
