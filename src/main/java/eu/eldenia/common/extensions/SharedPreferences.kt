/*
 * Writes any value to SharedPreferences, using the typed putter for strings and primitives and
 * storing other objects as Gson JSON strings, then saves the edit with apply.
 */
package eu.eldenia.common.extensions

import android.content.SharedPreferences
import com.google.gson.Gson

fun SharedPreferences.set(key: String, value: Any?) {
    with(this.edit()) {
        when (value) {
            // A null value goes through putString(key, null), which Android treats as removing the
            // key.
            null, is String -> putString(key, value as String?)
            is Int -> putInt(key, value)
            is Boolean -> putBoolean(key, value)
            is Float -> putFloat(key, value)
            is Long -> putLong(key, value)
            else -> {
                putString(key, Gson().toJson(value))
            }
        }
        apply()
    }
}

fun SharedPreferences.put(key: String, value: Any?) = set(key, value)

/** Reads back an object that [set] stored as Gson JSON. */
inline fun <reified T> SharedPreferences.get(key: String): T? = getString(key, null)?.let { Gson().fromJson(it, T::class.java) }
