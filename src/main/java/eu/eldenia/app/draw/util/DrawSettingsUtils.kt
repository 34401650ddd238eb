/*
 * Reads and writes the drawing options in one private SharedPreferences file, stores the on/off
 * flags as ints 1 or 0 rather than booleans, and exposes the same keys under several alias names
 * for different screens. Each call opens the preferences through getPreferences. Setters write
 * with apply, so this process can read the new value at once while the disk write happens in the
 * background.
 */
package eu.eldenia.app.draw.util

import android.content.Context
import android.content.SharedPreferences
import eu.eldenia.app.model.SettingsConstants

object DrawSettingsUtils {

    fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(SettingsConstants.getPreferencesName(), Context.MODE_PRIVATE)
    }

    fun isOptionOn(context: Context): Boolean {
        return getPreferences(context).getBoolean(SettingsConstants.getFishIconsKey(), false)
    }

    fun isFlagSet(context: Context): Boolean {
        val sharedPreferences = getPreferences(context)
        // An absent key defaults to 1, so this flag reads as on until it is first set to off.
        val mode = sharedPreferences.getInt(SettingsConstants.getFishDepthKey(), 1)
        return mode == 1
    }

    fun setFlagSet(context: Context, value: Boolean) {
        // The flag is stored as an int so that the getters' getInt matches it; a key holding
        // another type would make getInt throw ClassCastException.
        getPreferences(context)
            .edit()
            .putInt(SettingsConstants.getFishDepthKey(), if (value) 1 else 0)
            .apply()
    }


    fun setSecondFlagSet(context: Context, value: Boolean) {
        getPreferences(context)
            .edit()
            .putInt(SettingsConstants.getFishDepthFromSurfaceKey(), if (value) 1 else 0)
            .apply()
    }


    fun isThirdFlagSet(context: Context): Boolean {
        val sharedPreferences = getPreferences(context)
        // Unlike the other two depth flags, this one defaults to 0, so it reads as off until it is
        // set.
        val mode = sharedPreferences.getInt(SettingsConstants.getFishDepthFromBottomKey(), 0)
        return mode == 1
    }

    fun setThirdFlagSet(context: Context, value: Boolean) {
        getPreferences(context)
            .edit()
            .putInt(SettingsConstants.getFishDepthFromBottomKey(), if (value) 1 else 0)
            .apply()
    }

    fun setStoredValue(context: Context, value: Int) {
        getPreferences(context)
            .edit()
            .putInt(SettingsConstants.getVisualizationKey(), value)
            .apply()
    }

    fun getStoredValue(context: Context): Int {
        val sharedPreferences = getPreferences(context)
        // Returns 0 when nothing has been stored, and isDetailedDataEnabled treats that as the
        // detailed mode.
        return sharedPreferences.getInt(SettingsConstants.getVisualizationKey(), 0)
    }

    // the names the quick settings and the home screen call: the draw mode (visualization, 0 detailed) and
    // the fish icons
    fun setDrawMode(context: Context, value: Int) = setStoredValue(context, value)

    fun getDrawMode(context: Context) = getStoredValue(context)

    /**
     * Reads the same visualization key as getDrawMode, so the two return the same number.
     */
    fun getColorScheme(context: Context) = getStoredValue(context)

    fun isFishIconsShown(context: Context) = isOptionOn(context)

    fun isOverlayEnabled(context: Context) = isFlagSet(context)

    fun isDepthOverlayEnabled(context: Context) = isSecondFlagSet(context)

    fun isWeedsOverlayEnabled(context: Context) = isThirdFlagSet(context)

    // the fish depths screen's names: fish depths on, depth from the surface, depth from the bottom
    fun isPrimaryEnabled(context: Context) = isFlagSet(context)

    fun setPrimaryEnabled(context: Context, value: Boolean) = setFlagSet(context, value)

    fun isTertiaryEnabled(context: Context) = isSecondFlagSet(context)

    fun setTertiaryEnabled(context: Context, value: Boolean) = setSecondFlagSet(context, value)

    fun isFourthEnabled(context: Context) = isThirdFlagSet(context)

    fun setFourthEnabled(context: Context, value: Boolean) = setThirdFlagSet(context, value)

    fun getDepthUnits(context: Context) = getPreferences(context).getInt(SettingsConstants.unitsKey, 0)

    // the compact (ice fishing) layout goes with sonar mode 1
    fun isCompactLayout(context: Context) = getPreferences(context).getInt(SettingsConstants.sonarModeKey, 0) == 1

    fun isDetailedDataEnabled(context: Context) = getStoredValue(context) == 0

    fun isSecondFlagSet(context: Context): Boolean {
        val sharedPreferences = getPreferences(context)
        // Defaults to 1, so depth from the surface reads as on until setSecondFlagSet stores 0.
        val mode = sharedPreferences.getInt(SettingsConstants.getFishDepthFromSurfaceKey(), 1)
        return mode == 1
    }
}
