/*
 * Context helpers. They cover external picture and database-side file paths, a short toast, and a
 * check for test frameworks by whether their classes load.
 */
package eu.eldenia.common.utils

import android.content.Context
import android.os.Environment
import android.widget.Toast
import java.io.File

/** Returns the path of the app's external pictures directory, or null if unavailable */
fun getPicturesDir(context: Context?): String? {
    // The result is null when context is null or external storage gives no directory.
    context?.applicationContext?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.let {
        return it.path
    }
    return null
}

fun getPictureFilePath(context: Context?, fileName: String): String {
    return getPicturesDir(context) + File.separator + fileName
}

val Context.databasesPath
    get() = filesDir.resolve("databases")

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * True as soon as any of the four framework classes can be loaded, checked in the order written.
 */
fun isRunningTests() = hasJUnit() || hasAndroidJUnitRunner() || hasRobolectric() || hasEspresso()

fun hasJUnit() =
    try {
        // Class.forName also initialises the class when it is found.
        Class.forName("org.junit.runners.JUnit4")
        true
    } catch (e: ClassNotFoundException) {
        false
    }

fun hasAndroidJUnitRunner() =
    try {
        Class.forName("android.support.test.runner.AndroidJUnitRunner")
        true
    } catch (e: ClassNotFoundException) {
        false
    }

fun hasEspresso() =
    try {
        Class.forName("android.support.test.espresso.Espresso")
        true
    } catch (e: ClassNotFoundException) {
        false
    }

fun hasRobolectric() =
    try {
        Class.forName("org.robolectric.RobolectricTestRunner")
        true
    } catch (e: ClassNotFoundException) {
        false
    }

// session files live beside the databases SQLiteOpenHelper opens by name
fun getFilesDir(context: Context): File = databaseDir(context)

/**
 * getDatabasePath is given the placeholder name "-" only to take its parent directory; no file is
 * created.
 */
fun databaseDir(context: Context): File = context.getDatabasePath("-").parentFile!!

fun Context.getFilesDirectory() = getFilesDir(this)

fun getCachePath(context: Context): String = context.cacheDir.path

/**
 * The relative path is joined under databaseDir, so "x/y" becomes databaseDir(context) followed by
 * "/x/y".
 */
fun getDirPath(context: Context, path: String): String = getFilesDir(context).path + File.separator + path
