/*
 * Makes the same download decision as DownloadFileService, but runs as a JobIntentService and
 * unpacks the package itself. onHandleWork picks a source. The bundled asset zips under
 * cached/<code> are used when nothing is installed and either the device is offline or the
 * installed version already matches. A fresh download is used when the server's package.properties
 * differs. unzipFile clears the target folder, extracts the entries, then saveCurrentRev stores
 * the package version as "rev" in preferences. Completion is signalled by a broadcast whose action
 * is the companion's class name.
 */
package eu.eldenia.app.onboarding.service

import android.content.Intent
import android.support.annotation.Keep
import android.support.v4.app.JobIntentService

import com.crashlytics.android.Crashlytics

import eu.eldenia.app.onboarding.FileReader
import eu.eldenia.data.preferencies.NetworkUrls
import eu.eldenia.app.onboarding.PreferencesManager

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

@Keep
class DownloadForegroundJobIntentService : JobIntentService() {
    companion object {
        // broadcast action, taken from the class name of this companion
        private val NAME = DownloadForegroundJobIntentService.javaClass.name!!
        /**
         * Identifies this work to JobIntentService.enqueueWork, and every enqueue for this class
         * must use the same id.
         */
        const val JOB_ID = 16384
        /**
         * This has the same value as PROP_FILE. It is used to read the extracted copy in
         * saveCurrentRev, while PROP_FILE is used for the version check and the server download.
         */
        const val VERSION_FILE = "package.properties"
        private const val PROP_FILE = "package.properties"
        const val VERSION = "1.0"
        const val LANGUAGE_CODE = "languageCode"
        const val NETWORK_AVAILABLE = "networkAvailable"
        private const val EXTENSION = ".zip"
    }

    /**
     * This is set at the start of onHandleWork and read by ifNeedToDownloadNewFileVersion.
     */
    private lateinit var reader: FileReader

    override fun onHandleWork(intent: Intent) {
        val languageCode = intent.getStringExtra(LANGUAGE_CODE)
        // Work without a language code returns without broadcasting.
        if (languageCode != null) {
            reader = FileReader(applicationContext, languageCode)

            val networkAvailable = intent.getBooleanExtra(NETWORK_AVAILABLE, false)

            // Offline, a null zip path means unpacking the bundled asset zips, but only when
            // nothing is installed yet.
            if (!networkAvailable) {
                if (!reader.hasEntry()) {
                    unzipService(
                        zipFilePath = null,
                        targetLocation = reader.basePath,
                        languageCode = languageCode
                    )
                } else {
                    sendBroadcast()
                }

                return
            }

            if (ifNeedToDownloadNewFileVersion(languageCode, reader.basePath)) {
                val destinationFile = createFile(reader.basePath, languageCode + EXTENSION)
                val file2 = downloadFile(getFileUrl(languageCode), destinationFile)
                // After a failed zip download, the partial file is removed and the existing
                // package is left untouched.
                if (file2 == null) {
                    destinationFile.delete()
                    sendBroadcast()
                } else {
                    unzipService(
                        zipFilePath = file2.path,
                        targetLocation = reader.basePath,
                        languageCode = languageCode
                    )
                }
            } else {
                if (!reader.hasEntry()) {
                    unzipService(
                        zipFilePath = null,
                        targetLocation = reader.basePath,
                        languageCode = languageCode
                    )
                } else {
                    sendBroadcast()
                }
            }
        }
    }

    private fun ifNeedToDownloadNewFileVersion(languageCode: String, path: String): Boolean {
        try {
            // The installed properties are preferred; the bundled ones are used only when nothing
            // is installed.
            val actualVersion = if (reader.hasEntry()) {
                reader.readFile(PROP_FILE)
            } else {
                BufferedReader(
                    InputStreamReader(
                        assets.open("cached/$languageCode/$PROP_FILE"),
                        "UTF-8"
                    )
                )
                    .use { it.readText() }
            }

            val destinationFile = createFile(cacheDir.path, PROP_FILE) // the local version stays until the package is unzipped
            val serverVersionFile = getPropUrl(languageCode)
            downloadFile(serverVersionFile, destinationFile)?.let { file ->
                if (file.exists()) {
                    val serverVersion = file.readText()
                    // The package is outdated whenever the trimmed texts differ, in either
                    // direction.
                    return serverVersion.trim() != actualVersion.trim()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Crashlytics.logException(e)
            // If local version text cannot be read, a download is forced.
            return true
        }
        // This is reached when the properties download failed, so no new package is fetched.
        return false
    }

    private fun createFile(path: String, name: String): File {
        val pathFile = File(path)
        if (!pathFile.exists()) {
            pathFile.mkdirs()
        }
        return File(pathFile, name)
    }

    private fun downloadFile(propUrl: String, destinationFile: File): File? {
        try {
            val url = URL(propUrl)

            // A connection failure throws here and is caught below as null.
            val urlConnection = url.openConnection()
            urlConnection.connect()

            // download the file
            BufferedInputStream(url.openStream()).use { input ->
                FileOutputStream(destinationFile).use { output ->

                    val data = ByteArray(1024)
                    // Bytes are copied in 1024-byte chunks until read returns -1.
                    var count: Int = input.read(data)
                    while (count != -1) {
                        output.write(data, 0, count)
                        count = input.read(data)
                    }
                    output.flush()
                }
            }
            return destinationFile
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun getFileUrl(languageCode: String): String {
        return NetworkUrls.getPackagesUrl(this) + "package/$VERSION/$languageCode$EXTENSION"
    }

    private fun getPropUrl(languageCode: String): String {
        return NetworkUrls.getPackagesUrl(this) + "package/$VERSION/$languageCode.properties"
    }

    /**
     * Completion is broadcast in every case: when the zip file is missing and when extraction
     * failed, because both helpers catch their own exceptions.
     */
    private fun unzipService(zipFilePath: String?, targetLocation: String, languageCode: String) {

        // unzip document into your target location folder
        if (zipFilePath == null) {
            copyFromAssets(languageCode, targetLocation)
        } else {
            val file = File(zipFilePath)
            if (file.exists()) {
                unzipFile(FileInputStream(file), targetLocation)
            }
        }
        sendBroadcast()
    }

    private fun copyFromAssets(languageCode: String, targetLocation: String) {
        try {
            // assets.list may return null, and then size is 0 and nothing is copied. Only names
            // ending in ".zip" are extracted.
            val files = assets.list("cached/$languageCode")
            val size = files?.size ?: 0
            for (i in 0 until size) {
                val filename = files?.get(i)
                if (filename != null && filename.endsWith(".zip")) {
                    unzipFile(assets.open("cached/$languageCode/$filename"), targetLocation)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Crashlytics.logException(e)
        }
    }

    private fun dirChecker(dir: String) {
        val f = File(dir)

        if (!f.exists()) {
            f.mkdirs()
        }
    }

    private fun unzipFile(inputStream: InputStream, targetLocation: String) {
        // The whole target folder, including the folder itself, is removed and then recreated, so
        // no files from an older package remain.
        deleteDirectory(targetLocation)
        dirChecker(targetLocation)
        try {
            val zin = ZipInputStream(inputStream)

            var ze: ZipEntry? = zin.nextEntry
            while (ze != null) {
                val name = ze.name

                // resolveEntry throws for entries that point outside the target. The catch below
                // then stops extraction, and saveCurrentRev is skipped.
                val entryFile = resolveEntry(targetLocation, name)

                if (ze.isDirectory) {
                    dirChecker(entryFile.path)
                } else {
                    val fout = FileOutputStream(entryFile)
                    val bout = BufferedOutputStream(fout)
                    val buffer = ByteArray(1024)

                    // The entry is read until read returns -1 at its end; a count of 0 simply
                    // writes nothing.
                    var count = zin.read(buffer, 0, 1024)
                    while (count >= 0) {
                        bout.write(buffer, 0, count)
                        count = zin.read(buffer, 0, 1024)
                    }

                    bout.close()
                    zin.closeEntry()
                    fout.close()
                }
                ze = zin.nextEntry
            }
            zin.close()
            // The revision is stored only after every entry was extracted without an exception.
            saveCurrentRev(targetLocation)
        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
        }
    }

    /**
     * The entry name is concatenated to targetLocation, so targetLocation is expected to end with
     * a separator. With target ".../de/", entry "a/b.txt" resolves to ".../de/a/b.txt" and passes.
     * Entry "../x" resolves outside ".../de" and throws. An entry equal to the folder itself is
     * allowed.
     */
    private fun resolveEntry(targetLocation: String, name: String): File {
        val base = File(targetLocation).canonicalFile
        val file = File(targetLocation + name).canonicalFile
        if (file != base && !file.path.startsWith(base.path + File.separator)) {
            throw IOException("Zip entry is outside of the target folder: $name")
        }
        return file
    }

    private fun saveCurrentRev(targetLocation: String) {


        val file = File(targetLocation + VERSION_FILE)
        if (file.exists()) {
            val fileString = file.readText()
            // The version is the text after the first '=', so "version=1.4\n" gives "1.4". With no
            // '=', indexOf gives -1, plus one is 0, and the whole text is used.
            val indexOfEqualsSign = fileString.indexOf('=') + 1
            val version = fileString.substring(indexOfEqualsSign)
                .trim()
            val instance = PreferencesManager.instance
            val preferences =
                instance.getPreferences(applicationContext)
            instance.putValue(preferences, "rev", version)
        } else {
            // A package without package.properties is logged as a non-fatal error, and "rev" is
            // left unchanged.
            Crashlytics.logException(Exception("no package.properties found!"))
        }

    }

    /**
     * Children are deleted first, because File.delete removes only empty directories. A path that
     * does not exist is just skipped, since delete returns false there.
     */
    private fun deleteDirectory(path: String) {
        val fileOrDirectory = File(path)
        if (fileOrDirectory.isDirectory) {
            for (child in fileOrDirectory.listFiles()) {
                deleteDirectory(child.path)
            }
        }
        fileOrDirectory.delete()
    }

    private fun sendBroadcast() {
        // The broadcast goes out before stopSelf, and its action is the companion's class name
        // that receivers listen for.
        sendBroadcast(Intent(NAME))
        stopSelf()
    }
}
