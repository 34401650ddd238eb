/*
 * Lets a DocNote travel through an Android Parcel by writing its fields in one fixed order and
 * reading them back in the same order. The write and read methods share an IdentityCollection that
 * gives each object an int handle. An object already seen is written as just its handle, and the
 * reader resolves that handle to the same instance. Photos go out as a count and then each DocFile
 * through DocFile$$Parcelable, with -1 marking a null list. CREATOR and writeToParcel each start a
 * fresh IdentityCollection, so handles are shared only within one parcel operation.
 */
package eu.eldenia.data.couchbase.document

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `DocNote$$Parcelable`(private val docNote: DocNote) : Parcelable, ParcelWrapper<DocNote> {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`DocNote$$Parcelable`> = object : Parcelable.Creator<`DocNote$$Parcelable`> {
            override fun createFromParcel(`in`: Parcel): `DocNote$$Parcelable` {
                return `DocNote$$Parcelable`(read(`in`, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`DocNote$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(docNote: DocNote, dest: Parcel, parcelableFlags: Int, parcelableWrapperIdentityCollection: IdentityCollection) {
            var existingHandle: Int
            existingHandle = parcelableWrapperIdentityCollection.getKey(docNote)
            // A key other than -1 means this note was already written in this pass, so only its
            // handle is written.
            if (existingHandle != -1) {
                dest.writeInt(existingHandle)
            } else {
                val handle: Int = parcelableWrapperIdentityCollection.put(docNote)
                dest.writeInt(handle)
                // The field order written here must match the order in read exactly, because a
                // change on either side shifts every later value.
                dest.writeLong(docNote.created)
                dest.writeParcelable(docNote.location, parcelableFlags)
                dest.writeString(docNote.text)
                if (docNote.photos == null) {
                    // Writing -1 keeps a null photo list apart from an empty one, which writes a
                    // count of 0.
                    dest.writeInt(-1)
                } else {
                    dest.writeInt(docNote.photos!!.size)
                    for (docFile in docNote.photos!!) {
                        `DocFile$$Parcelable`.write(docFile, dest, parcelableFlags, parcelableWrapperIdentityCollection)
                    }
                }
                dest.writeString(docNote.rev)
                dest.writeString(docNote.id)
                dest.writeLong(docNote.updated)
            }
        }

        @JvmStatic
        fun read(`in`: Parcel, parcelableWrapperIdentityCollection: IdentityCollection): DocNote {
            val handle: Int = `in`.readInt()
            // A handle that is already known is either a finished instance from earlier in this
            // parcel or one that is reserved and still being built.
            if (parcelableWrapperIdentityCollection.containsKey(handle)) {
                if (parcelableWrapperIdentityCollection.isReserved(handle)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return parcelableWrapperIdentityCollection.get<DocNote>(handle)
            }
            // The empty note is registered under a reserved handle before its fields are read. It
            // is stored under the handle taken from the parcel only once it is complete.
            val realHandle: Int = parcelableWrapperIdentityCollection.reserve()
            val docNote: DocNote = DocNote()
            parcelableWrapperIdentityCollection.put(realHandle, docNote)
            docNote.created = `in`.readLong()
            docNote.location = `in`.readParcelable<Location>(`DocNote$$Parcelable`::class.java.getClassLoader())
            docNote.text = `in`.readString()
            val photos_size: Int = `in`.readInt()
            val photos: ArrayList<DocFile>?
            if (photos_size < 0) {
                photos = null
            } else {
                photos = ArrayList<DocFile>(photos_size)
                for (photos_i in 0..photos_size - 1) {
                    photos.add(`DocFile$$Parcelable`.read(`in`, parcelableWrapperIdentityCollection))
                }
            }
            docNote.photos = photos as List<DocFile>?
            docNote.rev = `in`.readString()
            docNote.id = `in`.readString()
            docNote.updated = `in`.readLong()
            parcelableWrapperIdentityCollection.put(handle, docNote)
            return docNote
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        // Each top-level write uses a new IdentityCollection, so handles never carry over between
        // parcels.
        `DocNote$$Parcelable`.Companion.write(docNote, parcel, i, IdentityCollection())
    }

    override fun getParcel(): DocNote {
        return docNote
    }
}
