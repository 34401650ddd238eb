package eu.eldenia.app.onboarding

import android.content.Context

import java.io.File

/**
 * Resolves and reads files stored for a language under the app's files directory
 */
class FileReader(context: Context, languageCode: String) {

    val basePath: String = context.filesDir.absolutePath + File.separator + languageCode + File.separator

    fun getFile(fileName: String) = File(basePath + fileName)

    fun hasEntry() = getFile("entry.js").exists()

    fun hasOptionalOnboarding() = getFile("optional_onbording.js").exists()

    fun readFile(fileName: String) = getFile(fileName).readText()

    companion object
}
