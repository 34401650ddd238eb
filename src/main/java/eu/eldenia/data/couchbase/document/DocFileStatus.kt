/*
 * Lists the upload states of a DocFile; fromValue parses stored text and, when the text matches no
 * state, logs to Crashlytics and returns PENDING.
 */
package eu.eldenia.data.couchbase.document

import com.crashlytics.android.Crashlytics

enum class DocFileStatus {

    LOCAL, PENDING, UPLOADING, UPLOADED, INVALID;

    companion object {

        fun fromValue(value: String): DocFileStatus {
            var status = DocFileStatus.PENDING
            try {
                status = DocFileStatus.valueOf(value)
            } catch (e: IllegalArgumentException) {
                Crashlytics.logException(e)
                e.printStackTrace()
            }

            return status
        }
    }
}
