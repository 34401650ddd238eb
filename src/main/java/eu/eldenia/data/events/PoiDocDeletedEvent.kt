/*
 * Carries the id of a POI document that was deleted.
 */
package eu.eldenia.data.events

data class PoiDocDeletedEvent(
    val docId: String
)
