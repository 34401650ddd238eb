/*
 * Opens the trips.db SQLite database at version 7. It creates the trip table on first use and
 * hands every version upgrade to SessionsTable, along with the context it keeps.
 */
package eu.eldenia.data.sql.sessions

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

internal class SessionsDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DB_VERSION) {

    /**
     * Kept because the upgrade steps need a Context to locate the per-trip database files.
     */
    private val appContext = context

    override fun onCreate(database: SQLiteDatabase) {
        SessionsTable.createTable(database)
    }

    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        SessionsTable.upgrade(appContext, database, oldVersion, newVersion)
    }

    companion object {

        const val DATABASE_NAME = "trips.db"
        private const val DB_VERSION = 7
    }

}
