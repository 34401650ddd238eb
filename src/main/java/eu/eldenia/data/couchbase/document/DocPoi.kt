/*
 * A point-of-interest document holding a location, text, an address and a tag. It is read from a
 * Couchbase Lite Document, made from explicit values or assembled through Builder, and written
 * back to a map through toMap. The tag falls back to "fishing_place" both when a stored document
 * lacks it and when the builder is given none. Builder.build sets the creation time to the current
 * clock instead of taking it from the caller.
 */
package eu.eldenia.data.couchbase.document

import android.location.Location
import android.support.annotation.Keep
import com.couchbase.lite.Document
import eu.eldenia.common.utils.adapter.LocationUtils

@Keep
class DocPoi : DocGeneral {
    companion object {
        const val KEY_LOCATION: String = "location"
        const val KEY_TEXT: String = "text"
        const val KEY_ADDRESS: String = "address"
        const val KEY_TAG: String = "tag"
        const val TYPE: String = "poi"
    }

    /**
     * created only forwards to the DocGeneral property in both directions.
     */
    override var created: Long
        get() {
            return super.created
        }
        set(created) {
            super.created = created
        }

    var location: Location? = null
    var text: String? = null
    var address: String? = null
    /**
     * The no-argument constructor leaves tag unassigned, so reading tag, or calling toMap, on such
     * an object throws until a tag is set.
     */
    lateinit var tag: String

    constructor() : super("poi")

    constructor(id: String?, text: String?, created: Long, location: Location?, address: String?, updated: Long, tag: String) : super("poi") {
        this.text = text
        this.created = created
        this.location = location
        this.address = address
        this.tag = tag
        this.id = id
        this.updated = updated
    }

    /**
     * Text and address are cast straight from their stored properties and stay null when those
     * properties are absent.
     */
    constructor(document: Document) : super(document) {
        text = document.getProperty(DocPoi.KEY_TEXT) as String?
        location = LocationUtils.createLocationFromObject(document.getProperty(DocPoi.KEY_LOCATION))
        address = document.getProperty(DocPoi.KEY_ADDRESS) as String?
        tag = document.getProperty(DocPoi.KEY_TAG) as String? ?: "fishing_place"
    }

    override fun toMap(): Map<String, Any?> {
        // The base map from DocGeneral is cast to a mutable map so that the point-of-interest keys
        // sit next to the base keys.
        val result = super.buildMap() as MutableMap<String, Any?>
        result[DocPoi.KEY_TAG] = tag
        result[DocPoi.KEY_LOCATION] = LocationUtils.toCoordinateMap(location)
        result[DocPoi.KEY_TEXT] = text
        result[DocPoi.KEY_ADDRESS] = address
        return result
    }

    class Builder {

        private var text: String? = null
        private var created: Long = 0
        private var location: Location? = null
        private var id: String? = null
        private var address: String? = null
        private var updated: Long = 0
        /**
         * This default matches the fallback the Document constructor uses, so built and loaded
         * objects without a tag agree.
         */
        private var tag: String = "fishing_place"

        fun withLocation(location: Location?): DocPoi.Builder {
            this.location = location
            return this
        }

        fun withId(id: String): Builder {
            this.id = id
            return this
        }

        fun withAddress(address: String?): DocPoi.Builder {
            this.address = address
            return this
        }

        fun withText(text: String?): Builder {
            this.text = text
            return this
        }

        fun withTag(tag: String): Builder {
            this.tag = tag
            return this
        }

        fun withUpdated(updated: Long): Builder {
            this.updated = updated
            return this
        }

        fun build(): DocPoi {
            // created is stamped on every call to build, so two builds from one builder get
            // different times. updated stays 0 unless withUpdated was called.
            this.created = System.currentTimeMillis()
            return DocPoi(this.id, this.text, created, this.location,
                    this.address, this.updated, this.tag)
        }

    }
}
