/*
 * Binds depth to slot 1 and the hole id to slot 2, then returns the count of changed rows, which
 * is 0 when no row matches.
 */
package eu.eldenia.data.sql.session

import android.content.ContentValues
import android.database.sqlite.SQLiteStatement

class PendingIceHoleDepthUpdate(
    statement: SQLiteStatement,
    values: ContentValues,
    private val holeId: Long,
    private val depth: Double
) : PendingInsert(statement, values) {
    override fun execute(): Long {
        statement.clearBindings()
        statement.bindDouble(1, depth)
        statement.bindLong(2, holeId)
        return statement.executeUpdateDelete().toLong()
    }
}
