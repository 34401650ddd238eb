/*
 * Inserts one sonar sample through nine statement slots and returns the new row id. Time,
 * algorithm, depth, gain and weedHeight are unboxed, so each must be present.
 */
package eu.eldenia.data.sql.session

import android.content.ContentValues
import android.database.sqlite.SQLiteStatement

class PendingSonarDataInsert(
    statement: SQLiteStatement,
    values: ContentValues
) : PendingInsert(statement, values) {
    override fun execute(): Long {
        val time = values.getAsLong("time")

        val sonarAsBytes = values.getAsByteArray("data")
        // algorithm is stored as an Integer and widened to long for bindLong.
        val algorithm = values.getAsInteger("algorithm").toLong()
        val highestBit = values.getAsLong("colorMatrix")
        val depth = values.getAsDouble("depth")
        val gain = values.getAsDouble("gain")
        val temperature = values.getAsDouble("temperature")
        val fishes =  values.getAsByteArray("fishes")
        val weedHeight = values.getAsDouble("weedHeight")

        statement.clearBindings()
        statement.bindLong(1, time)

        // With no sonar bytes, slot 2 stays NULL and slot 4 is bound 0, so colorMatrix is not
        // needed in that case.
        if (sonarAsBytes != null) {
            statement.bindBlob(2, sonarAsBytes)
        }
        statement.bindLong(3, algorithm)
        statement.bindLong(4, if (sonarAsBytes == null)  0 else highestBit)
        statement.bindDouble(5, depth)
        statement.bindDouble(6, gain)
        // Temperature and fishes are optional and stay NULL in their slots when absent.
        if (temperature != null) {
            statement.bindDouble(7, temperature)
        }
        if (fishes != null) {
            statement.bindBlob(8, fishes)
        }
        statement.bindDouble(9, weedHeight)

        return statement.executeInsert()
    }
}
