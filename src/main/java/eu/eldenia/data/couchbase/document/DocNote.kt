/*
 * A note document holding text, an optional location, creation time and a photo list. It can be
 * built from a Couchbase Lite Document, from explicit values or through Builder. toMap adds the
 * note's keys to the map that DocGeneral.buildMap returns, storing location as a coordinate map
 * and photos through DocFile.toMapList. The @Parcel annotation pairs it with DocNote$$Parcelable,
 * whose read uses the no-argument constructor and then fills every field.
 */
package eu.eldenia.data.couchbase.document

import android.location.Location
import android.support.annotation.Keep
import com.couchbase.lite.Document
import eu.eldenia.common.utils.adapter.LocationUtils
import org.parceler.Parcel

@Parcel
@Keep
class DocNote : DocGeneral {
    companion object {
        const val KEY_PHOTOS: String = "photos"
        const val KEY_TEXT: String = "text"
        const val KEY_LOCATION: String = "location"
        const val TYPE: String = "note"
    }

    var text: String? = null
    override var created: Long = 0
    var photos: List<DocFile>? = null
    var location: Location? = null

    constructor() : super("note") {}

    constructor(document: Document?) : super(document) {
        // With a null document the note keeps its field defaults, so text, photos and location
        // stay null.
        if (document == null) return
        location = LocationUtils.createLocationFromObject(document.getProperty(DocNote.KEY_LOCATION))
        text = document.getProperty(DocNote.KEY_TEXT) as String?
        val results = document.getProperty(DocNote.KEY_PHOTOS) as List<Map<String, Any>>?
        if (results != null) {
            // Each stored photo entry is a map. fileId is cast to String, and status is turned
            // into text before DocFileStatus.fromValue resolves it.
            val photos = ArrayList<DocFile>()
            for (fileData in results) {
                val photo = DocFile(fileData.get("fileId") as String,
                        DocFileStatus.Companion.fromValue(fileData.get("status").toString()))
                val fileSize = fileData["fileSize"]
                // A missing fileSize gives 0. Otherwise the stored value goes through its text
                // form, so both 2048 and "2048" become 2048L.
                photo.fileSize = fileSize?.toString()?.toLong() ?: 0L
                photos.add(photo)
            }
            this.photos = photos
        }
    }

    constructor(updated: Long, text: String?, created: Long, photos: List<DocFile>?, location: Location?) : super("note") {
        this.text = text
        this.created = created
        this.photos = photos
        this.location = location
        this.updated = updated
    }

    override fun toMap(): Map<String, Any?> {
        // The base map is cast to a mutable map so that the note's keys are added next to the keys
        // DocGeneral puts there.
        val result = super.buildMap() as MutableMap<String, Any?>
        result[DocNote.KEY_TEXT] = text
        result[DocNote.KEY_LOCATION] = LocationUtils.toCoordinateMap(location)
        result[DocNote.KEY_PHOTOS] = DocFile.toMapList(photos)
        return result
    }

    override fun toString(): String {
        return "DocNote{" +
                "id='" + id + '\'' +
                ", rev='" + rev + '\'' +
                ", type='" + text + '\'' +
                ", created=" + created +
                ", updated=" + updated +
                ", text='" + text + '\'' +
                ", created=" + created +
                ", photos=" + photos +
                ", location=" + location +
                '}'
    }

    /**
     * Photos start as an empty set, so build produces an empty list rather than null. Passing null
     * to withPhotos also ends in an empty list.
     */
    class Builder {
        private var text: String? = null
        private var created: Long = 0
        private var updated: Long = 0
        private var photos: Set<DocFile>? = HashSet()
        private var location: Location? = null

        fun withText(text: String?): Builder {
            this.text = text
            return this
        }

        fun withCreated(created: Long): Builder {
            this.created = created
            // withCreated sets updated to the same value because the builder has no separate
            // setter for updated.
            updated = created
            return this
        }

        fun withPhotos(photos: Set<DocFile>?): Builder {
            this.photos = photos
            return this
        }

        fun withLocation(location: Location?): Builder {
            this.location = location
            return this
        }

        fun build(): DocNote {
            // The set becomes a list, so duplicate photos are dropped and the list takes the set's
            // iteration order.
            return DocNote(updated, this.text, created, this.photos?.toList() ?: emptyList(), this.location)
        }
    }
}
