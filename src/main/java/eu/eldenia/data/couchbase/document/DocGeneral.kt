/*
 * Base for stored Couchbase documents, holding id, revision, type, and the created and updated
 * times. Subclasses either read these from a Document through the protected constructor or start
 * from a type name. buildMap supplies the shared keys that a subclass's toMap can extend. Equality
 * and hashing cover all five common fields, so two objects with equal ids but different revisions
 * or times are not equal.
 */
package eu.eldenia.data.couchbase.document

import android.support.annotation.Keep

import com.couchbase.lite.Document
import com.crashlytics.android.Crashlytics

import java.math.BigDecimal

@Keep
abstract class DocGeneral {
    var id: String? = null
    var rev: String? = null
    val type: String
    open var created: Long = 0
    var updated: Long = 0

    /**
     * With a null document, id and rev stay null, type becomes the text "null", and both
     * timestamps become 0.
     */
    protected constructor(document: Document?) {
        id = document?.getProperty("_id")?.toString()
        rev = document?.getProperty("_rev")?.toString()
        type = document?.getProperty("type").toString()
        // setCreatedVal also sets updated, so the stored updated value must be assigned after it
        // for that value to take effect.
        setCreatedVal(parseTimestamp(document?.getProperty("created")))
        updated = parseTimestamp(document?.getProperty("updated"))
    }

    constructor(type: String) {
        this.type = type
    }

    fun buildMap(): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        map.put("_id", id)
        map.put("_rev", rev)
        map.put("created", created)
        map.put("updated", updated)
        map.put("type", type)
        return map
    }

    abstract fun toMap(): Map<String, Any?>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as DocGeneral?

        if (created != that!!.created) return false
        if (updated != that.updated) return false
        if (if (id != null) id != that.id else that.id != null) return false
        return (if (rev != null) rev == that.rev else that.rev == null) && type == that.type
    }

    override fun hashCode(): Int {
        var result = if (id != null) id!!.hashCode() else 0
        result = 31 * result + if (rev != null) rev!!.hashCode() else 0
        result = 31 * result + type.hashCode()
        // Folds each 64-bit time into 32 bits by xoring its upper and lower halves.
        result = 31 * result + (created xor created.ushr(32)).toInt()
        result = 31 * result + (updated xor updated.ushr(32)).toInt()
        return result
    }

    /** Sets both the created and the updated time. */
    fun setCreatedVal(created: Long) {
        this.created = created
        updated = created
    }

    companion object {

        const val KEY_TYPE = "type"
        const val KEY_CREATED = "created"
        const val KEY_UPDATED = "updated"
        const val KEY_ID = "_id"
        private const val KEY_REV = "_rev"

        /** Parses a stored timestamp, dropping any fractional part; returns 0 when missing or invalid. */
        fun parseTimestamp(timeStamp: Any?): Long {
            var created: Long = 0
            if (timeStamp == null) {
                return 0
            }
            try {
                if (timeStamp.toString().contains(".")) {
                    // BigDecimal expands exponent forms before the split, so for example 1.5E3
                    // becomes 1500 and 1436.9 becomes 1436.
                    created = java.lang.Long.parseLong((BigDecimal(timeStamp.toString())).toPlainString().split(".")[0])
                } else {
                    created = java.lang.Long.parseLong(timeStamp.toString())
                }
            } catch (nfe: NumberFormatException) {
                nfe.printStackTrace()
                Crashlytics.logException(nfe)
            }

            return created
        }
    }
}
