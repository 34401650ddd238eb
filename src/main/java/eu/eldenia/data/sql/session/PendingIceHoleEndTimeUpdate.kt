/*
 * Writes the time stored under the "startTime" key into slot 1 and the hole id into slot 2, then
 * returns the count of changed rows.
 */
package eu.eldenia.data.sql.session

import android.content.ContentValues
import android.database.sqlite.SQLiteStatement

class PendingIceHoleEndTimeUpdate(
    statement: SQLiteStatement,
    values: ContentValues,
    private val holeId: Long
) : PendingInsert(statement, values) {
    override fun execute(): Long {
        val endTime = values.getAsLong("startTime")
        statement.clearBindings()
        // Binding order does not matter, because each value goes to an explicit slot index.
        statement.bindLong(2, holeId)
        statement.bindLong(1, endTime)
        return statement.executeUpdateDelete().toLong()
    }
}
