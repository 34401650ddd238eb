/*
 * Base for deferred statements: each subclass binds its values into the shared statement and
 * returns a row id or a count of changed rows.
 */
package eu.eldenia.data.sql.session

import android.content.ContentValues
import android.database.sqlite.SQLiteStatement

abstract class PendingInsert(_statement: SQLiteStatement, _content: ContentValues) {
    val statement: SQLiteStatement = _statement
    val values: ContentValues = _content

    abstract fun execute(): Long
}
