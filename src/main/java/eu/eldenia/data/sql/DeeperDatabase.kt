package eu.eldenia.data.sql

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.location.Location
import eu.eldenia.data.sql.location.DeeperLocationRecord
import java.util.GregorianCalendar

/**
 * The app's own SQLite database from before Couchbase: notes (with their location and photos), points of
 * interest (a location's precision is its POI type 0..7) and the device-location records waiting for upload.
 */
class DeeperDatabase private constructor(private val app: Context) : SQLiteOpenHelper(app, "deeper.db", null, 1) {

    companion object {
        @Volatile
        private var instance: DeeperDatabase? = null

        /** The database of the application the context belongs to. */
        @JvmStatic
        fun getInstance(context: Context): DeeperDatabase {
            val app = context.applicationContext
            return instance?.takeIf { it.app === app } ?: synchronized(this) {
                instance?.takeIf { it.app === app } ?: DeeperDatabase(app).also { instance = it }
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, title TEXT, body TEXT, "
                + "location_title TEXT, address TEXT, latitude REAL, longitude REAL)")
        db.execSQL("CREATE TABLE photos (_id INTEGER PRIMARY KEY AUTOINCREMENT, note_id INTEGER, file_url TEXT)")
        db.execSQL("CREATE TABLE locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, address TEXT, "
                + "latitude REAL, longitude REAL, precision INTEGER)")
        db.execSQL("CREATE TABLE deeper_locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, model TEXT, "
                + "mac TEXT, mcu TEXT, user_id INTEGER, latitude REAL, longitude REAL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    val notes: List<NoteEntry>
        get() = noteEntries

    val noteEntries: List<NoteEntry>
        get() {
            val entries = ArrayList<NoteEntry>()
            readableDatabase.rawQuery("SELECT _id, date, title, body, location_title, address, latitude, longitude FROM notes ORDER BY date", null).use {
                while (it.moveToNext()) {
                    val date = GregorianCalendar()
                    date.timeInMillis = it.getLong(1)
                    val note = NoteData(date, it.getString(2) ?: "", it.getString(3) ?: "")
                    val location = if (it.isNull(6)) null else LocationData(it.getString(4), it.getString(5) ?: "", it.getDouble(6), -1, it.getDouble(7))
                    entries.add(NoteEntry(note, location, getPhotos(it.getLong(0)), null))
                }
            }
            return entries
        }

    private fun getPhotos(noteId: Long): List<PhotoData> {
        val photos = ArrayList<PhotoData>()
        readableDatabase.rawQuery("SELECT file_url FROM photos WHERE note_id = ?", arrayOf(noteId.toString())).use {
            while (it.moveToNext()) photos.add(PhotoData(it.getString(0)))
        }
        return photos
    }

    fun getLocationsByType(type: Int): ArrayList<LocationData> {
        val locations = ArrayList<LocationData>()
        readableDatabase.rawQuery("SELECT _id, title, address, latitude, precision, longitude FROM locations WHERE precision = ?", arrayOf(type.toString())).use {
            while (it.moveToNext()) {
                locations.add(LocationData(it.getInt(0), it.getString(1) ?: "", it.getString(2) ?: "", it.getDouble(3), it.getInt(4), it.getDouble(5)))
            }
        }
        return locations
    }

    fun getRecords(): List<DeeperLocationRecord> {
        val records = ArrayList<DeeperLocationRecord>()
        readableDatabase.rawQuery("SELECT timestamp, model, mac, mcu, user_id, latitude, longitude FROM deeper_locations ORDER BY timestamp", null).use {
            while (it.moveToNext()) {
                records.add(DeeperLocationRecord(it.getLong(0), it.getString(1) ?: "", it.getString(2) ?: "", it.getString(3) ?: "",
                        it.longOrNull(4), it.doubleOrNull(5), it.doubleOrNull(6)))
            }
        }
        return records
    }

    fun getLocationRecords() = getRecords()

    fun clearRecords(upTo: Long) {
        writableDatabase.delete("deeper_locations", "timestamp <= ?", arrayOf(upTo.toString()))
    }

    fun deleteLocationRecords(upTo: Long) = clearRecords(upTo)

    /** The last record of the device; its time is the record's timestamp, its coordinates 0 when it has none. */
    fun getLocation(mac: String): Location? {
        readableDatabase.rawQuery("SELECT timestamp, latitude, longitude FROM deeper_locations WHERE mac = ? ORDER BY timestamp DESC LIMIT 1", arrayOf(mac)).use {
            if (!it.moveToFirst()) return null
            val location = Location("deeper")
            location.time = it.getLong(0)
            location.latitude = it.doubleOrNull(1) ?: 0.0
            location.longitude = it.doubleOrNull(2) ?: 0.0
            return location
        }
    }

    fun insertLocation(userId: Long?, mac: String, mcu: String, location: Location?, model: String) {
        val values = ContentValues()
        values.put("timestamp", System.currentTimeMillis())
        values.put("model", model)
        values.put("mac", mac)
        values.put("mcu", mcu)
        values.put("user_id", userId)
        values.put("latitude", location?.latitude)
        values.put("longitude", location?.longitude)
        writableDatabase.insert("deeper_locations", null, values)
    }

    fun updateLocation(timestamp: Long, mac: String, location: Location) {
        val values = ContentValues()
        values.put("latitude", location.latitude)
        values.put("longitude", location.longitude)
        writableDatabase.update("deeper_locations", values, "timestamp = ? AND mac = ?", arrayOf(timestamp.toString(), mac))
    }

    private fun Cursor.longOrNull(column: Int) = if (isNull(column)) null else getLong(column)

    private fun Cursor.doubleOrNull(column: Int) = if (isNull(column)) null else getDouble(column)
}
