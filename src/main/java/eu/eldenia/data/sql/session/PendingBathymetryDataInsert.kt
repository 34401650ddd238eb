/*
 * Binds one bathymetry point from the values into ten statement slots and runs the insert,
 * returning the new row id. Latitude, longitude, depth, frequency, fish, time and accuracy are
 * unboxed directly, so each must be present. Weed height is optional, and missing user coordinates
 * are bound explicitly as NULL.
 */
package eu.eldenia.data.sql.session

import android.content.ContentValues
import android.database.sqlite.SQLiteStatement

class PendingBathymetryDataInsert(
    statement: SQLiteStatement,
    values: ContentValues
) : PendingInsert(statement, values) {
    override fun execute(): Long {
        val latitude = values.getAsDouble("latitude")
        val longitude = values.getAsDouble("longitude")
        val depth = values.getAsDouble("depth")
        val frequency = values.getAsLong("frequency")
        val weedHeight = values.getAsFloat("weedHeight")
        val fish = values.getAsBoolean("fish")
        val packetTime = values.getAsLong("time")
        val accuracy = values.getAsDouble("accuracy")
        val gliderPositionLatitude = values.getAsDouble("userLatitude")
        val gliderPositionLongitude = values.getAsDouble("userLongitude")

        statement.clearBindings()
        statement.bindDouble(1, latitude)
        statement.bindDouble(2, longitude)
        statement.bindDouble(3, depth)
        statement.bindLong(4, frequency)
        // When weedHeight is absent, slot 5 stays NULL because clearBindings ran above.
        if (weedHeight != null)
            statement.bindDouble(5, weedHeight.toDouble())
        statement.bindLong(6, if (fish) 1L else 0L)
        statement.bindLong(7, packetTime)
        statement.bindDouble(8, accuracy)
        if (gliderPositionLatitude == null)
            statement.bindNull(9)
        else
            statement.bindDouble(9, gliderPositionLatitude)
        if (gliderPositionLongitude == null)
            statement.bindNull(10)
        else
            statement.bindDouble(10, gliderPositionLongitude)

        return statement.executeInsert()
    }
}
