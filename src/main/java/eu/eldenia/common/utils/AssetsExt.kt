package eu.eldenia.common.utils

import android.content.res.AssetManager
import java.io.InputStream

fun AssetManager.getInputStreamFromAssets(file: String) : InputStream {
    return this.open(file)
}
