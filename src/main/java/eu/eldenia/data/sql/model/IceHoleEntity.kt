/*
 * Maps one ice hole row between a Cursor and ContentValues, using the _id, startTime, latitude,
 * longitude, depth and endTime columns. An id of -1 marks a row not yet read from or written to
 * the database, so toContentValues leaves _id out and lets an insert assign it.
 */
package eu.eldenia.data.sql.model

import android.content.ContentValues
import android.database.Cursor

class IceHoleEntity {

    var id: Long = -1
    var startTime: Long = 0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var depth: Float = 0f
    /**
     * Stays -1 unless set, because the four-argument constructor does not touch it; the value is
     * written to ContentValues as it is.
     */
    var endTime: Long = -1

    constructor()

    constructor(startTime: Long, latitude: Double, longitude: Double, depth: Float) {
        this.latitude = latitude
        this.longitude = longitude
        this.depth = depth
        this.startTime = startTime
    }

    fun toContentValues(): ContentValues {
        val values = ContentValues()

        if (id != -1L) {
            values.put("_id", id)
        }

        values.put("startTime", startTime)
        values.put("latitude", latitude)
        values.put("longitude", longitude)
        values.put("depth", depth)
        values.put("endTime", endTime)

        return values
    }

    companion object {

        // Java callers reach the companion as companion
        @JvmField val companion = this

        fun fromCursor(cursor: Cursor?): IceHoleEntity? {
            // A null cursor yields null; otherwise the cursor must already be positioned on a row,
            // since every column is read from its current position.
            if (cursor == null) return null

            val entity = IceHoleEntity()
            entity.id = cursor.getLong(cursor.getColumnIndex("_id"))
            entity.startTime = cursor.getLong(cursor.getColumnIndex("startTime"))
            entity.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"))
            entity.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"))
            entity.depth = cursor.getFloat(cursor.getColumnIndex("depth"))
            entity.endTime = cursor.getLong(cursor.getColumnIndex("endTime"))

            return entity
        }
    }
}
