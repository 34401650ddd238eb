/*
 * Copies session database files into and out of app storage, and does so only in debug builds.
 * importFiles works on a background thread, writes each chosen file into the database path under a
 * name derived from the user's session database name, closes any open database of that name first
 * and reopens it afterwards, then clears the shared importing flag and posts a finish event.
 * exportSessions looks up each session's file path through the content provider and copies that
 * file, or its .corrupt sibling, to the external dbs folder with a timestamp in its name.
 */
package eu.eldenia.data.sql.services

import android.content.Context
import android.os.AsyncTask
import android.widget.Toast
import com.elvishew.xlog.XLog
import eu.eldenia.common.CommonConfig
import eu.eldenia.common.utils.adapter.StreamUtils
import eu.eldenia.common.utils.adapter.ThreadUtils
import eu.eldenia.data.couchbase.document.DocSession
import eu.eldenia.data.events.SessionImportFinishedEvent
import eu.eldenia.data.preferencies.SettingsUtils
import eu.eldenia.data.sql.session.SessionContentProvider
import eu.eldenia.data.sql.session.SessionDbHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class SessionImportExportService(ctx: Context) {

    private val context: Context = ctx

    /**
     * Keeps the text after the last underscore of the imported name and appends it to the user's
     * db name minus its last three characters, e.g. "abc.db" and "x_2.db" give "abc_2.db". A name
     * made only of underscores leaves no parts, and then parts[parts.size - 1] throws.
     */
    private fun buildDbName(filename: String): String {
        val parts = filename.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val settings = SettingsUtils.getUserId(context)

        val contentTypeName = SessionContentProvider.getDbName(settings)
        return contentTypeName.substring(0, contentTypeName.length - 3) + "_" + parts[parts.size - 1]
    }

    fun importFiles(filesWithPaths: Array<String>) {
        if (!CommonConfig.isDebug()) {
            return
        }

        // The flag is set before the background work starts, so isImporting already reports true
        // when importFiles returns.
        importing = true
        AsyncTask.execute {
            for (absolutePath in filesWithPaths) {

                val inputFile = File(absolutePath)

                try {
                    val filename = inputFile.name
                    val newFileName = buildDbName(filename)
                    val fileInputStream = FileInputStream(inputFile)
                    val newDbFile = context.getDatabasePath(newFileName)
                    // The open database of that name is closed before its file is overwritten.
                    if (newDbFile.exists()) {
                        SessionDbHelper.closeDatabase(context, newFileName)
                    }
                    newDbFile.renameTo(File(newFileName))
                    fileInputStream.use {
                        FileOutputStream(newDbFile).use { fileOutputStream ->
                            StreamUtils.copy(fileInputStream, fileOutputStream)
                        }

                        // Reopened only after the output stream has been closed, so the database
                        // sees the fully copied file.
                        SessionDbHelper.openDatabase(context, newFileName)
                    }
                } catch (e: IOException) {
                    // A Toast needs a Looper thread, so it is posted to the main thread from the
                    // background job.
                    ThreadUtils.postToMainThread(context) { Toast.makeText(context, "Error importing file: " + inputFile.absolutePath, Toast.LENGTH_LONG).show() }
                    XLog.e("error importing", e)
                }

            }
            // The flag is cleared and the event posted after every file has been tried, whether or
            // not each one succeeded.
            setImporting(false)
            EventBus.getDefault().post(SessionImportFinishedEvent())
        }
    }

    /**
     * Runs on the caller's thread and shows Toasts directly, so the caller needs a Looper thread
     * such as the main thread.
     */
    fun exportSessions(selectedSessions: Array<DocSession>) {
        if (!CommonConfig.isDebug()) {
            return
        }

        for (session in selectedSessions) {
            val dbFile = session.dbUri

            // Appends "file" to the session's db Uri to query its file row; column 1 of the first
            // row is taken as the file path.
            val fileQueryUri = dbFile.buildUpon().appendPath("file").build()
            val cursor = context.contentResolver.query(fileQueryUri, null, null, null, null)
                    ?: // Cursor can be null if there's a problem, in this case the file row can't be read.
                    continue

            if (!cursor.moveToFirst()) {
                cursor.close()
                continue
            }
            var dbFileReference = File(cursor.getString(1))

            cursor.close()

            val dbFileName = dbFileReference.name

            // The first dot splits the base name from the extension, e.g. "s.db" becomes "s" plus
            // the timestamp plus ".db". With no dot, the timestamp goes at the end.
            var extensionDot = dbFileName.indexOf('.')
            if (extensionDot < 0) {
                extensionDot = dbFileName.length
            }

            // When a ".corrupt" sibling exists, it is exported instead of the main file and the
            // destination name gets a CORRUPT marker.
            val corruptDbFile = File(dbFileReference.parentFile, dbFileReference.name + ".corrupt")

            if (corruptDbFile.exists()) {
                dbFileReference = corruptDbFile
            }

            // The stamp has minute resolution, so two exports of the same session within one
            // minute get the same name, and the later copy overwrites the earlier one.
            val timestamp = SimpleDateFormat("_yyyy-MM-dd_HH+mm", Locale.US).format(Date())
            val destinationDbName = dbFileName.substring(0, extensionDot) + timestamp + (if (corruptDbFile.exists()) "CORRUPT" else "") + dbFileName.substring(extensionDot)
            val destinationDbFile = File(context.getExternalFilesDir("dbs"), destinationDbName)
            try {
                FileInputStream(dbFileReference).use { inputFileStream ->
                    FileOutputStream(destinationDbFile).use { outputFileStream ->
                        StreamUtils.copy(inputFileStream, outputFileStream)
                    }
                }
                Toast.makeText(context, "Copied " + dbFileReference + " to " + destinationDbFile, Toast.LENGTH_LONG).show()

            } catch (e: IOException) {
                Toast.makeText(context, "Copy failed: " + e.message, Toast.LENGTH_LONG).show()
                XLog.e("Copy failed", e)
            }

        }
    }


    companion object {

        /**
         * Process-wide flag shared by every instance; importFiles sets it and its background job
         * clears it.
         */
        private var importing = false

        fun isImporting(): Boolean {
            return importing
        }

        fun setImporting(importing: Boolean) {
            this.importing = importing
        }

        /**
         * Keywords are checked case-insensitively in the order BOAT, ONSHORE, ICE, and the first
         * match wins, e.g. "ICE_BOAT" gives 2. A name with no match gives 0.
         */
        fun getSessionType(name: String): Int {
            var type = 0
            when {
                name.uppercase().contains("BOAT")     -> type = 2
                name.uppercase().contains("ONSHORE")  -> type = 3
                name.uppercase().contains("ICE")      -> type = 1
            }
            return type
        }
    }
}
