/*
 * Makes sure a language package is present under reader.basePath. It downloads a new zip when the
 * server's properties text differs from the local one, then starts UnzipService or broadcasts
 * completion. onHandleIntent sets the reader field before anything else, and
 * ifNeedToDownloadNewFileVersion depends on it. Each path that has a language code ends in either
 * startUnzipService or the inherited sendBroadcast, which also stops the service.
 */
package eu.eldenia.app.onboarding.service

import android.content.Intent
import android.support.annotation.Keep

import com.crashlytics.android.Crashlytics

import eu.eldenia.app.onboarding.FileReader
import eu.eldenia.data.preferencies.NetworkUrls

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL

@Keep
open class DownloadFileService : BaseService("DownloadFileService") {
    companion object {
        private const val PROP_FILE = "package.properties"
        const val VERSION = "1.0"
        const val LANGUAGE_CODE = "languageCode"
        const val NETWORK_AVAILABLE = "networkAvailable"
        private const val EXTENSION = ".zip"
    }

    /**
     * This is assigned for each intent in onHandleIntent and read by
     * ifNeedToDownloadNewFileVersion, so it must not be used before an intent has been handled.
     */
    private lateinit var reader: FileReader

    override fun onHandleIntent(intent: Intent?) {
        // If the intent has no language code, nothing runs and no broadcast is sent.
        intent?.getStringExtra(LANGUAGE_CODE)?.let { languageCode ->
            reader = FileReader(applicationContext, languageCode)
            val networkAvailable = intent.getBooleanExtra(NETWORK_AVAILABLE, false)
            if (!networkAvailable) {
                // When offline and nothing is installed, a null zip path asks UnzipService to use
                // the bundled package. Otherwise the installed package is kept as it is.
                if (!reader.hasEntry()) {
                    startUnzipService(zipFilePath = null, targetLocation = reader.basePath, languageCode = languageCode)
                } else {
                    sendBroadcast()
                }
                return
            }
            // This check downloads the server's properties file. It returns true when the versions
            // differ or when the local version cannot be read.
            if (ifNeedToDownloadNewFileVersion(languageCode, reader.basePath)) {
                val destinationFile = createFile(reader.basePath, languageCode + EXTENSION)
                val file2 = downloadFile(getFileUrl(languageCode), destinationFile)
                // If the download fails, the partial zip is deleted and completion is broadcast
                // without unpacking, so the installed content stays.
                if (file2 == null) {
                    destinationFile.delete()
                    sendBroadcast()
                } else {
                    startUnzipService(zipFilePath = file2.path, targetLocation = reader.basePath, languageCode = languageCode)
                }
            } else {
                if (!reader.hasEntry()) {
                    startUnzipService(zipFilePath = null, targetLocation = reader.basePath, languageCode = languageCode)
                } else {
                    sendBroadcast()
                }
            }
        }
    }

    /**
     * This is open so a subclass can replace the handoff. A null zipFilePath is sent as an extra
     * meaning "use the bundled assets".
     */
    protected open fun startUnzipService(zipFilePath: String?, targetLocation: String, languageCode: String) {
        val intent = Intent(applicationContext, UnzipService::class.java).apply {
            putExtra("zipFilePath", zipFilePath)
            putExtra("targetLocation", targetLocation)
            putExtra("languageCode", languageCode)
        }
        startService(intent)
    }

    private fun ifNeedToDownloadNewFileVersion(languageCode: String, path: String): Boolean {
        try {
            // The local version comes from the installed package.properties if there is one. If
            // not, it comes from assets at cached/<code>/package.properties.
            val actualVersion = if (reader.hasEntry()) {
                reader.readFile(PROP_FILE)
            } else {
                BufferedReader(InputStreamReader(assets.open("cached/$languageCode/" + PROP_FILE), "UTF-8"))
                    .use { it.readText() }
            }


            val destinationFile = createFile(cacheDir.path, PROP_FILE) // the local version stays until the package is unzipped
            val serverVersionFile = getPropUrl(languageCode)
            // The server copy goes to cacheDir, not the package folder. Trimming makes "1.2\n"
            // equal to "1.2".
            downloadFile(serverVersionFile, destinationFile)?.let { file ->
                if (file.exists()) {
                    val serverVersion = file.readText()
                    return serverVersion.trim() != actualVersion.trim()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Crashlytics.logException(e)
            // An IOException, for example a missing bundled properties asset, counts as "needs
            // download".
            return true
        }
        // This is reached when the properties download returns null, so a failed check means no
        // zip download.
        return false
    }

    /**
     * Only the parent directories are created here, not the file itself.
     */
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

            val urlConnection = url.openConnection()
            // connect() throws early when the host is unreachable; the catch below turns that into
            // null. The bytes are then read through openStream.
            urlConnection.connect()


            // download the file
            BufferedInputStream(url.openStream()).use { input ->
                FileOutputStream(destinationFile).use { output ->

                    val data = ByteArray(1024)
                    // The copy runs in 1024-byte chunks until read returns -1 at end of stream.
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
            // Any exception gives null, and the destination may then hold a partial file.
            return null
        }
    }

    private fun getFileUrl(languageCode: String): String {
        // The path is appended directly to the packages base URL. For "de" this adds
        // "package/1.0/de.zip".
        return NetworkUrls.getPackagesUrl(this) + "package/$VERSION/$languageCode$EXTENSION"
    }

    private fun getPropUrl(languageCode: String): String {
        return NetworkUrls.getPackagesUrl(this) + "package/$VERSION/$languageCode.properties"
    }
}
