/*
 * Inserts an ice hole from its start time, position, depth and end time and returns the new row
 * id. The start time, position and end time must be present.
 */
package eu.eldenia.data.sql.session

import android.content.ContentValues
import android.database.sqlite.SQLiteStatement

class PendingIceHoleDataInsert(statement: SQLiteStatement, values: ContentValues) : PendingInsert(statement, values) {
    override fun execute(): Long {
        val startTime = values.getAsLong("startTime")
        val latitude = values.getAsDouble("latitude")
        val longitude = values.getAsDouble("longitude")
        val depth = values.getAsDouble("depth")

        // Without a depth nothing is bound or executed, and -1 is returned.
        if (depth == null) {
            return -1
        }

        val endTime = values.getAsLong("endTime")

        statement.clearBindings()
        statement.bindLong(1, startTime)
        statement.bindDouble(2, latitude)
        statement.bindDouble(3, longitude)
        statement.bindDouble(4, depth)
        statement.bindLong(5, endTime)

        return statement.executeInsert()
    }
}
