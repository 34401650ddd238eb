/*
 * Bundles one note with its optional location, its photos and optional weather, so that the whole
 * entry can pass through a single Parcel. Nested objects go through writeParcelable, which allows
 * null, and the photos go through a typed list. The read order in the private constructor must
 * match writeToParcel.
 */
package eu.eldenia.data.sql

import android.os.Parcel
import android.os.Parcelable

class NoteEntry : Parcelable {

    val noteData: NoteData
    val location: LocationData?
    val photos: List<PhotoData>
    val weather: WeatherData?

    private constructor(parcel: Parcel) {
        noteData = parcel.readParcelable(NoteData::class.java.classLoader)
        location = parcel.readParcelable(LocationData::class.java.classLoader)
        // readTypedList fills an existing list, so a fresh ArrayList is created first and then
        // populated through PhotoData.CREATOR.
        photos = ArrayList()
        parcel.readTypedList(photos, PhotoData.CREATOR)
        weather = parcel.readParcelable(WeatherData::class.java.classLoader)
    }

    constructor(noteData: NoteData, location: LocationData?, photos: List<PhotoData>, weatherData: WeatherData?) {
        this.noteData = noteData
        this.location = location
        this.photos = photos
        weather = weatherData
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(noteData, flags)
        dest.writeParcelable(location, flags)
        dest.writeTypedList(photos)
        dest.writeParcelable(weather, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteEntry> = object : Parcelable.Creator<NoteEntry> {
            override fun createFromParcel(parcel: Parcel): NoteEntry {
                return NoteEntry(parcel)
            }

            override fun newArray(size: Int): Array<NoteEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
