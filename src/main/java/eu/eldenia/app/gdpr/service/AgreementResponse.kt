/*
 * Holds one agreement from the server's JSON list; @Keep preserves the class so Gson can map
 * fields by name.
 */
package eu.eldenia.app.gdpr.service

import android.support.annotation.Keep

@Keep
data class AgreementResponse(
        val code: String,
        val title: String,
        val description: String,
        val text: String,
        val status: String,
        val channels: List<String>,
        val mandatory: Boolean,
        val signedOn: String
)
