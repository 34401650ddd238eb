/*
 * Wraps a single file reference string so that it can travel in a Parcel, for example inside the
 * photo list of a NoteEntry.
 */
package eu.eldenia.data.sql

import android.os.Parcel
import android.os.Parcelable

class PhotoData : Parcelable {

    val fileUrl: String

    private constructor(parcel: Parcel) {
        // A null string in the parcel is read back as an empty string, which keeps fileUrl
        // non-null.
        fileUrl = parcel.readString() ?: ""
    }

    constructor(stringExtra: String) {
        fileUrl = stringExtra
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoData> = object : Parcelable.Creator<PhotoData> {
            override fun createFromParcel(parcel: Parcel): PhotoData {
                return PhotoData(parcel)
            }

            override fun newArray(size: Int): Array<PhotoData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
