/*
 * Holds the name of whoever uploaded a debug record and flattens it into a single-entry string map
 * for storage.
 */
package eu.eldenia.data.couchbase.document

import org.parceler.Parcel

@Parcel
class AndroidDebugUpload() {

    companion object {
        private const val KEY_UPLOADED_BY = "uploadedBy"
    }

    lateinit var uploadedBy: String

    constructor(uploadedBy: String) : this() {
        this.uploadedBy = uploadedBy
    }

    /**
     * Reading uploadedBy before it has been set throws, because the field is lateinit.
     */
    fun toMap(): Map<String, String> {
        val map = HashMap<String, String>()
        map.put(KEY_UPLOADED_BY, uploadedBy)
        return map
    }

    override fun toString(): String {
        return "AndroidDebugUpload{" +
                "uploadedBy='" + uploadedBy + '}'
    }
}
