/*
 * Carries a dated note with a title and a body through a Parcel, writing body, time in
 * milliseconds and title in that order, which the parcel constructor reads back in the same order.
 */
package eu.eldenia.data.sql

import android.os.Parcel
import android.os.Parcelable
import java.util.GregorianCalendar

class NoteData : Parcelable {
    
    val body: String
    val date: GregorianCalendar
    val title: String

    constructor(date: GregorianCalendar, title: String, body: String) {
        this.date = date
        this.title = title
        this.body = body
    }

    private constructor(parcel: Parcel) {
        val s: String? = parcel.readString()
        body = s ?: ""
        val l: Long = parcel.readLong()
        // Only the instant survives the parcel, because the calendar is rebuilt with the default
        // time zone and locale.
        date = GregorianCalendar()
        date.timeInMillis = l
        val s1: String? = parcel.readString()
        title = s1 ?: ""
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(body)
        dest.writeLong(date.getTimeInMillis())
        dest.writeString(title)
    }

    /**
     * Built from the concatenated text of body, title and time in milliseconds.
     */
    override fun hashCode(): Int = (body + title + date.getTimeInMillis()).hashCode()

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NoteData> = object : Parcelable.Creator<NoteData> {
            override fun createFromParcel(parcel: Parcel): NoteData = NoteData(parcel)

            override fun newArray(size: Int): Array<out NoteData?> = arrayOfNulls(size)
        }
    }
}
