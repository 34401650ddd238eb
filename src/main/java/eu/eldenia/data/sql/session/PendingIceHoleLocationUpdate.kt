/*
 * Binds latitude and longitude to slots 1 and 2 and the start time to slot 3, then returns the
 * count of changed rows. All three values must be present, because each one is unboxed.
 */
package eu.eldenia.data.sql.session

import android.content.ContentValues
import android.database.sqlite.SQLiteStatement

class PendingIceHoleLocationUpdate(statement: SQLiteStatement, values: ContentValues) : PendingInsert(statement, values) {
    override fun execute(): Long {

        val startTime =  values.getAsLong("startTime")
        val latitude =  values.getAsDouble("latitude")
        val longitude = values.getAsDouble("longitude")

        statement.clearBindings()
        statement.bindDouble(1, latitude)
        statement.bindDouble(2, longitude)
        statement.bindLong(3, startTime)

        return statement.executeUpdateDelete().toLong()
    }
}
