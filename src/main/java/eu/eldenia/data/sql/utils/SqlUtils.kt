/*
 * Schema-migration helpers for SQLiteDatabase that check sqlite_master before acting, so a missing
 * table turns each change into a no-op. addColumn and renameColumn read a table's current column
 * names from an unfiltered query before altering it. openDatabase opens a database file from the
 * app files directory read-only.
 */
package eu.eldenia.data.sql.utils

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import eu.eldenia.common.utils.adapter.FileUtils
import java.io.File
import kotlin.io.use

object SqlUtils {

    @JvmField val instance = this

    /**
     * The table name is bound as a query argument, and a null cursor yields false; the return
     * inside use leaves tableExists directly.
     */
    fun tableExists(db: SQLiteDatabase, tableName: String): Boolean = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", arrayOf(tableName))?.use {
        return it.count > 0
    } ?: false

    fun addColumn(db: SQLiteDatabase, table: String, newColumnName: String, columnType: String, defaultValue: String?) {
        if (!tableExists(db, table)) return
        // The query selects every row, but only the cursor's column names are read.
        with(db.query(table, null, null, null, null, null, null)) {
            this?.use {
                if (!it.columnNames.toList().contains(newColumnName)) {
                    // defaultValue is appended verbatim, so a text default must already carry its
                    // SQL quotes.
                    val query = "ALTER TABLE $table ADD COLUMN $newColumnName $columnType" + if (defaultValue != null) " DEFAULT $defaultValue" else ""
                    db.execSQL(query)
                }
            }
        }
    }

    fun renameColumn(db: SQLiteDatabase, table: String, oldColumnName: String, newColumnName: String, columnType: String, defaultValue: String?) {
        if (!tableExists(db, table)) return
        db.query(table, null, null, null, null, null, null)?.use {
            val columns = it.columnNames.toList()

            // A new column that already exists means the migration already ran, so nothing is
            // copied twice.
            if (columns.contains(newColumnName)) return

            addColumn(db, table, newColumnName, columnType, defaultValue)

            if (columns.contains(oldColumnName))
                // Values are copied into the new column, and the old column is left in place.
                db.execSQL("UPDATE $table SET $newColumnName  = $oldColumnName")
        }
    }

    fun renameTable(db: SQLiteDatabase, oldName: String, newName: String) {
        if (!tableExists(db, oldName)) return
        db.execSQL("ALTER TABLE $oldName RENAME TO $newName;")
    }

    fun openDatabase(context: Context, dbFileName: String): SQLiteDatabase {
        val databaseFileName = File(FileUtils.getFilesDirPath(context) + File.separator + dbFileName)
        return SQLiteDatabase.openDatabase(databaseFileName.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
    }

    fun openTripsDatabase(context: Context) = openDatabase(context, "trips.db")
}
