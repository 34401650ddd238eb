/*
 * Builds a FileProvider content Uri for a file, using the package name plus ".provider" as the
 * authority.
 */
package eu.eldenia.app.util

import android.content.Context
import android.net.Uri
import android.support.v4.content.FileProvider

import java.io.File

object PhotoFilesUriCreator {

    @JvmStatic
    fun getUriForFile(context: Context, file: File): Uri {
        return FileProvider.getUriForFile(context, context.packageName + ".provider", file)
    }
}
