/*
 * Carries the id of an upload that failed, for its receivers.
 */
package eu.eldenia.data.events

data class UploadFailedEvent(
    val id: String
)
