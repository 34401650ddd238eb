/*
 * Opens the app's private preferences file and writes single typed values to it.
 */
package eu.eldenia.app.onboarding

import android.content.Context
import android.content.SharedPreferences

object PreferencesManager {

    /**
     * This exposes the object to Java as a static field.
     */
    @JvmField val instance = this

    fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("NeringaPref", Context.MODE_PRIVATE)
    }

    fun putValue(sharedPreferences: SharedPreferences, key: String, anyValue: Any?) {
        sharedPreferences.edit().apply {
            // Null matches the String? branch, so it is stored through putString. On Android that
            // acts as removing the key.
            when (anyValue) {
                is String?     -> putString(key, anyValue)
                is Int        -> putInt(key, anyValue)
                is Boolean    -> putBoolean(key, anyValue)
                is Float      -> putFloat(key, anyValue)
                is Long       -> putLong(key, anyValue)
                else          -> throw UnsupportedOperationException("Not yet implemented")
            }
        }.apply()
    }

}
