/*
 * Describes one file attached to a document, with its id, upload status and size, and converts it
 * to and from the string map stored in Couchbase. Equality and hashing use only fileId and status,
 * so two copies that differ only in fileSize are equal.
 */
package eu.eldenia.data.couchbase.document

import org.parceler.Parcel

@Parcel
class DocFile {

    var fileId: String? = null
    lateinit var status: DocFileStatus
    var fileSize: Long = 0

    constructor()

    /**
     * A missing status key throws through !!, and an unknown status text falls back to PENDING. A
     * missing size becomes 0, while non-numeric size text throws NumberFormatException.
     */
    constructor(dataMap: Map<String, String>) {
        fileId = dataMap[KEY_FILE_ID]
        status = DocFileStatus.fromValue(dataMap[KEY_STATUS]!!)
        fileSize = if (dataMap[KEY_SIZE] == null)
            0
        else
            dataMap[KEY_SIZE]!!.toLong()
    }

    constructor(fileId: String, status: DocFileStatus) {
        this.fileId = fileId
        this.status = status
        fileSize = 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as DocFile
        return fileId == that.fileId && status == that.status
    }

    override fun hashCode(): Int {
        // With a null fileId the hash is 0 whatever the status, which stays consistent with
        // equals.
        var result = if (fileId != null) fileId!!.hashCode() else return 0
        result = 31 * result + status.hashCode()
        return result
    }

    fun toMap(): Map<String, String?> {
        val map = HashMap<String, String?>()
        map.put(KEY_FILE_ID, fileId)
        map.put(KEY_STATUS, status.toString())
        map.put(KEY_SIZE, fileSize.toString())
        return map
    }

    override fun toString(): String {
        return "DocFile{" +
                "fileId='" + fileId + '\''.toString() + ", fileSize='" + fileSize +
                '\''.toString() + ", status=" + status +
                '}'.toString()
    }

    companion object {

        const val KEY_FILE_ID = "fileId"
        const val KEY_STATUS = "status"
        const val KEY_SIZE = "fileSize"

        /**
         * A null list maps to null, not to an empty list.
         */
        fun toMapList(list: List<DocFile>?): List<Map<String, String?>>? {
            if (list == null) {
                return null
            }
            val listInner = ArrayList<Map<String, String?>>()
            for (docFile in list) {
                listInner.add(docFile.toMap())
            }
            return listInner
        }
    }
}
