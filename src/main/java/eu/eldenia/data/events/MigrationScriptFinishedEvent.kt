/*
 * Signals that migration finished; the dialog flag defaults to false.
 */
package eu.eldenia.data.events

data class MigrationScriptFinishedEvent(val isDisplayFinishDialog: Boolean = false)
