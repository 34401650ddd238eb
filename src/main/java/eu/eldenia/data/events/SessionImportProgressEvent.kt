/*
 * Reports import progress for a named session as percent and counts.
 */
package eu.eldenia.data.events

data class SessionImportProgressEvent(val sessionName: String, val percent: Int, val total: Int, val current: Int)
