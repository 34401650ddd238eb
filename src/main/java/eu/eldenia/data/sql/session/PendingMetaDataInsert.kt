/*
 * Binds the key to slots 1 and 3 and the value to slot 2, then returns the new row id.
 */
package eu.eldenia.data.sql.session

import android.content.ContentValues
import android.database.sqlite.SQLiteStatement

class PendingMetaDataInsert(statement: SQLiteStatement, values: ContentValues) : PendingInsert(statement, values) {
    override fun execute(): Long {
        val key = values.getAsString("key")
        val value = values.getAsString("value")

        statement.clearBindings()
        // bindString rejects null, so both key and value must be present.
        statement.bindString(1, key)
        statement.bindString(2, value)
        statement.bindString(3, key)

        return statement.executeInsert()
    }
}
