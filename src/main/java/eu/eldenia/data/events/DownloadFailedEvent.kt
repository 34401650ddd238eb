/*
 * Carries the position and optional file id of a failed download.
 */
package eu.eldenia.data.events

data class DownloadFailedEvent(val position: Int, val fileId: String?)
