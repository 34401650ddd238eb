/*
 * Wraps a DocSession so it can be written to and rebuilt from an Android Parcel. writeToParcel and
 * CREATOR each start a fresh IdentityCollection and hand it to the static write and read methods,
 * which nested DocFile and AndroidDebugUpload serializers share. write emits an identity number
 * first and then the fields in a fixed order. read must consume exactly that order, or every later
 * field is misread.
 */
package eu.eldenia.data.couchbase.document

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Parcelable [DocSession] which can be used for activities or extras.
 *
 * @see DocSession
 */
public class `DocSession$$Parcelable`(private val docSession: DocSession) : Parcelable, ParcelWrapper<DocSession> {

  public companion object {
    @Suppress("unused")
    @JvmField
    public val CREATOR: Parcelable.Creator<`DocSession$$Parcelable`> = object : Parcelable.Creator<`DocSession$$Parcelable`> {

      override fun createFromParcel(parcel: Parcel): `DocSession$$Parcelable` {
        return readSession(parcel)
      }

      override fun newArray(size: Int): Array<`DocSession$$Parcelable`?> {
        return newSessionArray(size)
      }

      private fun readSession(parcel: Parcel): `DocSession$$Parcelable` {
        // Each top-level read starts a new identity table, so back-references resolve only within
        // one parcel.
        return `DocSession$$Parcelable`(read(parcel, IdentityCollection()))
      }

      private fun newSessionArray(size: Int): Array<`DocSession$$Parcelable`?> {
        return arrayOfNulls(size)
      }
    }

    @JvmStatic
    public fun write(docSession: DocSession, parcel: Parcel, flags: Int, identity: IdentityCollection) {
      // getKey yields -1 for an instance not yet written; otherwise only its earlier id is
      // written, and the fields are skipped.
      val existingId = identity.getKey(docSession)
      if (existingId != -1) {
        parcel.writeInt(existingId)
        return
      } else {
        val id = identity.put(docSession)
        parcel.writeInt(id)
      }

      // long
      parcel.writeLong(docSession.duration)
      // The nested serializers get the same identity table, so an object reached twice is written
      // once and later referenced by id.
      `AndroidDebugUpload$$Parcelable`.write(docSession.debugUpload, parcel, flags, identity)
      `DocFile$$Parcelable`.write(docSession.data, parcel, flags, identity)

      // int
      parcel.writeInt(docSession.sessionType)

      // Location is written as a Parcelable; read loads it with this class's class loader.
      parcel.writeParcelable(docSession.location, flags)

      // string
      parcel.writeString(docSession.text)

      // long
      parcel.writeLong(docSession.endTime)

      // string
      parcel.writeString(docSession.mac)

      // string
      parcel.writeString(docSession.rev)

      // long
      parcel.writeLong(docSession.created)

      // string
      parcel.writeString(docSession.id)

      // long
      parcel.writeLong(docSession.updated)
    }

    @JvmStatic
    public fun read(parcel: Parcel, identity: IdentityCollection): DocSession {
      val id = parcel.readInt()
      // A known id that is still reserved means the instance is mid-construction, so returning it
      // would expose a half-built object.
      if (identity.containsKey(id)) {
        if (identity.isReserved(id)) {
          throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
        } else {
          return identity.get(id) as DocSession
        }
      }

      val docSession: DocSession
      // The new instance is registered before its fields are read, so nested back-references to it
      // can resolve.
      val reservation = identity.reserve()
      docSession = DocSession()
      identity.put(reservation, docSession)

      // long
      docSession.duration = parcel.readLong()
      docSession.debugUpload = `AndroidDebugUpload$$Parcelable`.read(parcel, identity)
      docSession.data = `DocFile$$Parcelable`.read(parcel, identity)

      // int
      docSession.sessionType = parcel.readInt()

      // object

      val geoPoint = parcel.readParcelable<Location>(`DocSession$$Parcelable`::class.java.classLoader)
      docSession.location = geoPoint

      // string
      docSession.text = parcel.readString()

      // long
      docSession.endTime = parcel.readLong()

      // string
      docSession.mac = parcel.readString()
      // string
      docSession.rev = parcel.readString()
      // long
      docSession.created = parcel.readLong()
      // string
      docSession.id = parcel.readString()
      // long
      docSession.updated = parcel.readLong()

      // Registering under the parcel's id lets later occurrences of the same id return this
      // instance.
      identity.put(id, docSession)
      return docSession
    }
  }

  /**
   * Each top-level write starts a new identity table.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    write(docSession, parcel, flags, IdentityCollection())
  }

  override fun describeContents(): Int {
    // Zero means no special contents such as file descriptors.
    return 0
  }

  override fun getParcel(): DocSession {
    return docSession
  }
}
