/*
 * Extracts a content package into a target folder and calls sendBroadcast once for every handled
 * intent, including a null one. With no zip path, every .zip in the bundled assets for the
 * language is extracted. Otherwise the file at the path is extracted if it exists. unzipFile
 * writes into a sibling "_tmp" folder and checks that each entry stays inside it. Only then does
 * it replace the target and store the revision from package.properties in preferences. A failure
 * during extraction is logged, the temporary folder is removed, and the existing target is left
 * untouched.
 */
package eu.eldenia.app.onboarding.service

import android.content.Intent
import android.support.annotation.Keep
import com.crashlytics.android.Crashlytics
import eu.eldenia.app.onboarding.PreferencesManager
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

@Keep
open class UnzipService : BaseService("UnzipService") {

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            sendBroadcast()
            return
        }

        val languageCode = intent.getStringExtra(LANGUAGE_CODE)
        val zipFilePath = intent.getStringExtra(ZIP_FILE_PATH)
        val targetLocation = intent.getStringExtra(TARGET_LOCATION)
        if (zipFilePath == null) {
            copyFromAssets(languageCode, targetLocation)

        }
        else {
            val zipFile = File(zipFilePath)
            if (zipFile.exists()) {
                val inputStream = FileInputStream(zipFile)
                unzipFile(inputStream, targetLocation)
            }
        }

        sendBroadcast()
    }

    @Suppress("NestedBlockDepth")
    private fun unzipFile(inputStream: InputStream, targetLocation: String) {
        //extract into a temporary folder first, existing files are replaced only after a complete extraction
        val tempLocation = File(targetLocation).path + "_tmp" + File.separator
        // Removes leftovers from an earlier aborted run before recreating the folder.
        deleteDirectory(tempLocation)
        dirChecker(tempLocation)

        val zin = ZipInputStream(inputStream)
        try {

            var ze = zin.nextEntry
            while (ze != null) {
                // A rejected entry throws here, which aborts the whole package and reaches the
                // catch below.
                val entryFile = entryFile(tempLocation, ze.name)
                if (ze.isDirectory) {
                    dirChecker(entryFile.path)
                } else {
                    val fout = FileOutputStream(entryFile)
                    val bufout = BufferedOutputStream(fout)
                    val buffer = ByteArray(1024)
                    var read: Int

                    try {
                        // read returns -1 at the end of the current entry, so each entry is copied
                        // in chunks of up to 1024 bytes.
                        read = zin.read(buffer)
                        while (read >= 0) {
                            bufout.write(buffer, 0, read)
                            read = zin.read(buffer)
                        }
                    }
                    finally {
                        bufout.close()
                        fout.close()
                    }
                    zin.closeEntry()
                }
                ze = zin.nextEntry
            }
            zin.close()
            //remove already existing files
            deleteDirectory(targetLocation)
            if (!File(tempLocation).renameTo(File(targetLocation))) {
                throw IOException("Could not move extracted files to $targetLocation")
            }
            // The revision is read only from the moved folder, so it is stored only after a
            // complete move.
            saveCurrentRev(targetLocation)
        }
        catch (e: Exception) {
            deleteDirectory(tempLocation)
            e.printStackTrace()
            Crashlytics.logException(e)
        }
        finally {
            zin.close()
        }
    }

    /**
     * canonicalPath resolves ".." and links. Under "/d/en_tmp/", the name "../a" becomes "/d/a"
     * and is rejected. Appending the separator stops a sibling such as "/d/en_tmp2" from passing
     * the prefix check.
     */
    private fun entryFile(targetLocation: String, name: String): File {
        val basePath = File(targetLocation).canonicalPath
        val file = File(targetLocation + name)
        val path = file.canonicalPath
        if (path != basePath && !path.startsWith(basePath + File.separator)) {
            throw IOException("Zip entry outside target location: $name")
        }
        return file
    }

    private fun saveCurrentRev(targetLocation: String) {
        val file = File(targetLocation + VERSION_FILE)
        if(file.exists()) {
            val text = file.readText()
            // Keeps the trimmed text after the first '=', so "rev=42\n" gives "42". Without any
            // '=', indexOf returns -1 and the whole trimmed text is used.
            val rev = text.substring(text.indexOf('=') + 1).trim()
            PreferencesManager.instance.putValue(PreferencesManager.instance.getPreferences(applicationContext), "rev", rev)
        }
        else {
            Crashlytics.logException(Exception("no package.properties found!"))
        }

    }

    private fun dirChecker(path: String) {
        val checkFile = File(path)
        if (!checkFile.exists()) {
            checkFile.mkdirs()
        }
    }

    /**
     * Children are deleted first because File.delete removes only empty folders. A missing path
     * just makes delete return false, which is ignored.
     */
    private fun deleteDirectory(path: String) {
        val file = File(path)

        if (file.isDirectory) {
            for (child in file.listFiles()) {
                val childPath = child.path
                deleteDirectory(childPath)
            }
        }

        file.delete()
    }

    /**
     * Each archive goes through unzipFile into the same target, so each successful archive
     * replaces what the previous one left there.
     */
    private fun copyFromAssets(languageCode: String, targetLocation: String) {
        try {
            val subDir = "cached/$languageCode"
            // assets.list can return null, which the safe calls turn into doing nothing.
            val files = assets.list(subDir)
            files
                    ?.filter { it != null && it.endsWith(".zip") }
                    ?.forEach {
                        val zipStream = assets.open("$subDir/$it")
                        unzipFile(zipStream, targetLocation)
                    }
        }
        catch (e: IOException) {
            e.printStackTrace()
            Crashlytics.logException(e)
        }

    }

    /**
     * These extra keys are shared with the caller that builds the intent.
     */
    companion object {
        const val ZIP_FILE_PATH: String = "zipFilePath"
        const val TARGET_LOCATION: String = "targetLocation"
        const val LANGUAGE_CODE: String = "languageCode"

        const val VERSION_FILE = "package.properties"
    }
}
