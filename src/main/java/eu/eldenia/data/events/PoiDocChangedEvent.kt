/*
 * Carries the changed DocPoi so receivers can react to the update.
 */
package eu.eldenia.data.events

import eu.eldenia.data.couchbase.document.DocPoi

data class PoiDocChangedEvent(
    val poi: DocPoi
)
