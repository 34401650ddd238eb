/*
 * Holds a named place with coordinates, a precision value and an internal database id, and carries
 * it between Android components as a Parcelable. The parcel constructor reads fields in the same
 * order that writeToParcel writes them, so the two must change together. equals compares every
 * field including databaseId, while hashCode leaves the id out, which still gives equal objects
 * equal hashes.
 */
package eu.eldenia.data.sql

import android.location.Location
import android.os.Parcel
import android.os.Parcelable

class LocationData : Parcelable {

    val title: String?
    val address: String
    val latitude: Double
    val precision: Int
    val longitude: Double
    /**
     * Stays -1 for locations built without a database id, and is read only by writeToParcel and
     * equals.
     */
    private val databaseId: Int

    constructor(title: String?, address: String, latitude: Double, precision: Int, longitude: Double) {
        this.title = title
        this.address = address
        this.latitude = latitude
        this.precision = precision
        this.longitude = longitude
        databaseId = -1
    }

    constructor(databaseId: Int, title: String, address: String, latitude: Double, precision: Int, longitude: Double) {
        this.title = title
        this.address = address
        this.latitude = latitude
        this.precision = precision
        this.longitude = longitude
        this.databaseId = databaseId
    }

    private constructor(parcel: Parcel) {
        title = parcel.readString()
        // A null address in the parcel becomes an empty string, while title may stay null.
        address = parcel.readString() ?: ""
        latitude = parcel.readDouble()
        precision = parcel.readInt()
        longitude = parcel.readDouble()
        databaseId = parcel.readInt()
    }

    fun toLocation(): Location {
        // Only latitude and longitude are copied; the provider name is SOURCE_DATABASE and the
        // other Location fields keep their defaults.
        val location = Location(SOURCE_DATABASE)
        location.latitude = latitude
        location.longitude = longitude
        return location
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(address)
        dest.writeDouble(latitude)
        dest.writeInt(precision)
        dest.writeDouble(longitude)
        dest.writeInt(databaseId)
    }

    override fun hashCode(): Int {
        // Concatenates the fields as text, so a null title contributes "null"; for example title
        // "Lake", address "A", 1.5, 10 and 2.0 hash the string "LakeA1.5102.0".
        return (title + address + latitude + precision + longitude).hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other != null && javaClass.equals(other.javaClass)) {
            val loc = other as LocationData?
            if (title != loc!!.title)
                return false
            if (address != loc.address)
                return false
            if (latitude != loc.latitude)
                return false
            if (precision != loc.precision)
                return false
            if (longitude != loc.longitude)
                return false
            return if (databaseId != loc.databaseId) false else true
        }
        return false
    }

    companion object {
        const val SOURCE_DATABASE = "Forecast"

        @JvmField
        val CREATOR: Parcelable.Creator<LocationData> = object : Parcelable.Creator<LocationData> {
            override fun createFromParcel(parcel: Parcel): LocationData {
                return LocationData(parcel)
            }

            override fun newArray(size: Int): Array<LocationData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
