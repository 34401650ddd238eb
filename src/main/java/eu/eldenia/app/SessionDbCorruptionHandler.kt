/*
 * Deletes SQLite journal files that belong to session databases in the app database directory, and
 * briefly opens small session databases through SessionDbHelper. Both public entry points delegate
 * to the methods below. Files are matched by name only, with sessionIdPattern found anywhere in
 * the file name.
 */
package eu.eldenia.app

import android.content.Context
import eu.eldenia.common.utils.databaseDir
import eu.eldenia.data.sql.session.SessionDbHelper
import java.io.File

object SessionDbCorruptionHandler {
    private val sessionIdPattern = "([a-f0-9]{8}(-[a-f0-9P]{4}){3}-[a-f0-9]{12}|trip_)".toRegex()

    @JvmStatic
    fun fixJunkFiles(context: Context) = deleteDuplicateJournals(context)

    @JvmStatic
    fun removeCorruptedColumnAnomalyAndReinstallDatabase(context: Context) = openSmallSessionDbs(context)

    @JvmStatic
    private fun deleteSessionJournals(context: Context) {
        val pattern = "(-wal|-shm|-journal)".toRegex()
        databaseDir(context).listFiles()?.filter {
            it.name.contains(pattern) && it.name.contains(sessionIdPattern)
        }?.forEach { it.delete() }
    }

    @JvmStatic
    fun deleteDuplicateJournals(context: Context) {
        // Matches two or more suffixes in a row, such as "-wal-wal" or "-journal-shm", so a file
        // with a single suffix is kept.
        val pattern = "(-wal|-shm|-journal){2,}".toRegex()
        databaseDir(context).listFiles()?.filter {
            it.name.contains(pattern) && it.name.contains(sessionIdPattern)
        }?.forEach { it.delete() }
    }

    @JvmStatic
    fun openSmallSessionDbs(context: Context) {
        // Journals are deleted first so that the fresh listing below does not take them for small
        // databases, since their names also contain the session id.
        deleteSessionJournals(context)
        databaseDir(context).listFiles()?.filter {
            // 50 * 1024 = 51200 bytes.
            it.name.contains(sessionIdPattern) && it.length() < 50 * 1024
        }?.forEach {
            try {
                // An error on one file is printed, and the loop goes on to the next file.
                SessionDbHelper(context, it.name).apply { readableDatabase }.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Runs a second time so that journal files present after the opens are deleted as well.
        deleteSessionJournals(context)
    }
}
