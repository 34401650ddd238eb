/*
 * Wraps a DocFile for Android parceling using Parceler's identity scheme, where writeToParcel and
 * CREATOR each start a new IdentityCollection and hand off to the companion write and read. write
 * emits an identity key and then the fields, and read consumes them in the same order. Any field
 * that is added must therefore be added to both methods in the same position.
 */
package eu.eldenia.data.couchbase.document

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `DocFile$$Parcelable`(private val docFile: DocFile) : Parcelable, ParcelWrapper<DocFile> {

    override fun writeToParcel(out: Parcel, flags: Int) {
        write(docFile, out, flags, IdentityCollection())
    }

    override fun getParcel(): DocFile {
        return docFile
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`DocFile$$Parcelable`> = object : Parcelable.Creator<`DocFile$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `DocFile$$Parcelable` {
                return readParcel(source)
            }

            override fun newArray(size: Int): Array<`DocFile$$Parcelable`?> {
                return newTypedArray(size)
            }

            fun readParcel(source: Parcel): `DocFile$$Parcelable` {
                return `DocFile$$Parcelable`(`DocFile$$Parcelable`.read(source, IdentityCollection()))
            }

            fun newTypedArray(size: Int): Array<`DocFile$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(docFile: DocFile, out: Parcel, flags: Int, identity: IdentityCollection) {
            val mapped = identity.getKey(docFile)
            // A value of -1 means the object is new in this pass; a known object is written as its
            // key alone.
            if (mapped != -1) {
                out.writeInt(mapped)
                return
            }
            out.writeInt(identity.put(docFile))
            // The order is fileSize, fileId, then the status enum name, and read relies on exactly
            // this sequence.
            out.writeLong(docFile.fileSize)
            out.writeString(docFile.fileId)
            out.writeString(docFile.status.name)
        }

        @JvmStatic
        fun read(source: Parcel, identity: IdentityCollection): DocFile {
            val key = source.readInt()
            if (identity.containsKey(key)) {
                if (identity.isReserved(key)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identity.get<DocFile>(key)
                }
            }
            // The reserved slot flags this key as under construction until the fields are read, so
            // a loop back to it throws.
            val imposter = identity.reserve()
            val docFile = DocFile()
            identity.put(imposter, docFile)
            docFile.fileSize = source.readLong()
            docFile.fileId = source.readString()
            // valueOf throws on an unrecognised name, unlike DocFileStatus.fromValue, which falls
            // back to PENDING.
            docFile.status = DocFileStatus.valueOf(source.readString())
            identity.put(key, docFile)
            return docFile
        }
    }
}
