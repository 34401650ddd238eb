/*
 * Wraps an AndroidDebugUpload so Android can pass it through a Parcel, writing and reading its one
 * field through Parceler's identity scheme. writeToParcel starts a fresh IdentityCollection and
 * calls write, and CREATOR.createFromParcel starts another and calls read. The two companion
 * methods must therefore keep the same field order. The identity map lets an instance already seen
 * in the same pass be written as just its integer key.
 */
package eu.eldenia.data.couchbase.document

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `AndroidDebugUpload$$Parcelable`(private val androidDebugUpload: AndroidDebugUpload) : Parcelable, ParcelWrapper<AndroidDebugUpload> {
    override fun writeToParcel(out: Parcel, _flags: Int) {
        write(androidDebugUpload, out, _flags, IdentityCollection())
    }

    override fun getParcel(): AndroidDebugUpload {
        return androidDebugUpload
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`AndroidDebugUpload$$Parcelable`> = object : Parcelable.Creator<`AndroidDebugUpload$$Parcelable`> {
            override fun createFromParcel(_in: Parcel): `AndroidDebugUpload$$Parcelable` {
                return readParcel(_in)
            }

            override fun newArray(size: Int): Array<`AndroidDebugUpload$$Parcelable`?> {
                return newTypedArray(size)
            }

            fun readParcel(_in: Parcel): `AndroidDebugUpload$$Parcelable` {
                return `AndroidDebugUpload$$Parcelable`(`AndroidDebugUpload$$Parcelable`.read(_in, IdentityCollection())!!)
            }

            fun newTypedArray(size: Int): Array<`AndroidDebugUpload$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(androidDebugUpload: AndroidDebugUpload?, parcel: Parcel, _flags: Int, identity: IdentityCollection) {
            // getKey returns -1 for an object not yet recorded; for a known object only the
            // back-reference key is written and the fields are skipped.
            val mapped = identity.getKey(androidDebugUpload)
            if (mapped != -1) {
                parcel.writeInt(mapped)
                return
            }
            // A new object gets its key written first and then uploadedBy, which is the order read
            // expects.
            parcel.writeInt(identity.put(androidDebugUpload))
            parcel.writeString(androidDebugUpload!!.uploadedBy)
        }

        @JvmStatic
        fun read(parcel: Parcel, identity: IdentityCollection): AndroidDebugUpload? {
            val key = parcel.readInt()
            if (identity.containsKey(key)) {
                if (identity.isReserved(key)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identity.get<AndroidDebugUpload>(key)
                }
            }
            // Reserving a slot before the fields are filled marks the key as in progress, so a
            // nested read that meets it throws instead of looping.
            val imposter = identity.reserve()
            val androidDebugUpload = AndroidDebugUpload()
            identity.put(imposter, androidDebugUpload)
            androidDebugUpload.uploadedBy = parcel.readString()
            identity.put(key, androidDebugUpload)
            return androidDebugUpload
        }
    }
}
