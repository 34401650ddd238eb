/*
 * Carries the position and optional file id of a finished download.
 */
package eu.eldenia.data.events

data class DownloadCompletedEvent(val position: Int, val fileId: String?)
