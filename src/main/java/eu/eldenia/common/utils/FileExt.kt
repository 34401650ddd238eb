/*
 * Offers file helpers: deleting, copying streams, assets and files, measuring folders, formatting
 * sizes, saving downloads with a length check, and resolving database file paths. Copies go
 * through 1024-byte buffered loops. copyStreamToFile creates the destination directory and closes
 * both streams after copying. Path helpers build locations under the directory given by
 * FileUtils.getFilesDirPath.
 */
package eu.eldenia.common.utils

import android.content.Context

import eu.eldenia.common.utils.adapter.FileUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat

/**
 * Does nothing for a null or missing file, and the result of delete is not checked.
 */
fun File?.deleteIfExists() {
    if (this != null && exists()) {
        delete()
    }
}

@Throws(IOException::class)
fun copyAssetToFile(context: Context, assetFileName: String, destinationDir: String, outFileName: String) {
    copyStreamToFile(context.assets.openAsset(assetFileName), destinationDir, outFileName)
}

/**
 * Any error is printed and swallowed, so callers get no sign that the copy failed.
 */
fun File.copyFile(dest: File) = try {
    FileInputStream(this).use { input ->
        FileOutputStream(dest).use { output ->
            val buf = ByteArray(1024)
            var len: Int = input.read(buf)
            while (len > 0) {
                output.write(buf, 0, len)

                len = input.read(buf)
            }
        }
    }
} catch (e: Exception) {
    e.printStackTrace()
}

@Throws(IOException::class)
fun File.copyFileToDir(destinationDir: String, outFileName: String) {
    // The opened stream is closed by copyStreamToFile.
    val file = FileInputStream(this)
    copyStreamToFile(file, destinationDir, outFileName)
}

@Throws(IOException::class)
fun copyStreamToFile(inputStream: InputStream, destinationDir: String, outFileName: String) {

    // Creates any missing parent directories. An existing file with the same name is overwritten.
    File(destinationDir).mkdirs()
    val os = FileOutputStream(File(destinationDir, outFileName))
    val buf = ByteArray(1024)
    var len: Int = inputStream.read(buf)
    while (len > 0) {
        os.write(buf, 0, len)
        len = inputStream.read(buf)
    }
    os.flush()
    os.close()
    inputStream.close()
}

/**
 * Adds up file lengths, recursing into each subdirectory.
 */
fun File.getFolderSize(): Long = listFiles().fold(0L) {
    size, file -> size + if (file.isFile) file.length() else file.getFolderSize()
}

private val decimalFormat = DecimalFormat("#,##0.#")
private val units = arrayOf("B", "KB", "MB", "GB", "TB")

fun formatFileSize(size: Long): String {
    // Zero or negative sizes return "0" with no unit.
    if (size <= 0) {
        return "0"
    }
    val savedSize = size.toDouble()

    // The unit index is the whole part of log base 1024 of the size. For 1536 that is 1.058,
    // giving index 1, so the result is 1536/1024 = "1.5 KB".
    val digitGroups = (Math.log10(savedSize) / Math.log10(1024.0)).toInt()

    return decimalFormat.format(savedSize / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
}

fun File.saveInputStream(inputStream: InputStream?, expectedLength: Long) : Boolean {
    var result = false
    var outputStream: FileOutputStream? = null
    try {
        try {
            outputStream = FileOutputStream(this)
            val data = ByteArray(4096)
            while (true) {
                // Reads until end of stream, which is signalled by -1.
                val readBytes = inputStream!!.read(data)
                if(readBytes == -1) {
                    break
                }
                outputStream.write(data, 0, readBytes)
            }
            outputStream.flush()
            result = true
        } catch (e: IOException) {
        } finally {
            inputStream?.close()
            outputStream?.close()
            // The length check runs even after a failed copy. A mismatch deletes the file and
            // reports failure.
            if (expectedLength != length()) {
                FileUtils.deleteFile(path)
                result = false
            }
        }
    } catch (e: IOException) {
        // Failing to close the streams also counts as a failed save
        result = false
    }
    return result
}

fun getDatabaseFilePath(context: Context, dbName: String): String {
    return FileUtils.getFilesDirPath(context) + File.separator + dbName
}

fun getDatabaseFile(context: Context, dbName: String): File {
    return File(getDatabaseFilePath(context, dbName))
}

fun getFileNameFromPath(fullPath: String): String {
    // A path with no separator is returned whole, and a trailing separator gives an empty name.
    val lastIndex = fullPath.lastIndexOf(File.separator)
    return if(lastIndex != -1) {
        fullPath.substring(lastIndex + 1)
    } else {
        fullPath
    }
}

fun deleteDatabaseJournal(context: Context, fileId: String) {
    // Deletes the "-journal" file that sits next to the named database in the app's database
    // directory.
    context.getDatabasePath(fileId + "-journal").delete()
}

/**
 * Returns 0 when the name is null or the file does not exist.
 */
fun getFileSize(context: Context, fileName: String?): Long {
    if (fileName != null) {
        val filePath = FileUtils.getFilesDirPath(context)
        val file = File(filePath + File.separator + fileName)
        if (file.exists()) {
            return file.length()
        }
    }
    return 0
}
