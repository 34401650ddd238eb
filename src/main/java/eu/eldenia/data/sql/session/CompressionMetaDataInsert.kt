/*
 * Reads a row id and an uncompressed size from the values as integers, widens them to long, binds
 * them to slots 1 and 2 and runs the insert.
 */
package eu.eldenia.data.sql.session

import android.content.ContentValues
import android.database.sqlite.SQLiteStatement

class CompressionMetaDataInsert(statement: SQLiteStatement, values: ContentValues) : PendingInsert(statement, values) {
    override fun execute(): Long {
        val pollId = values.getAsInteger("_id").toLong()
        val uncompressedSize = values.getAsInteger("uncompressed").toLong()

        statement.clearBindings()
        statement.bindLong(1, pollId)
        statement.bindLong(2, uncompressedSize)

        return statement.executeInsert()
    }
}
