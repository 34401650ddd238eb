/*
 * Opens the named asset as an InputStream, which the caller must close.
 */
package eu.eldenia.common.utils

import android.content.res.AssetManager
import java.io.InputStream

fun AssetManager.openAsset(file: String) : InputStream {
    return this.open(file)
}
