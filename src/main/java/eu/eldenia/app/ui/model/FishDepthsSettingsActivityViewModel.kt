/*
 * Holds the switches of a drawing settings section in ObservableFields, loads them from
 * DrawSettingsUtils on a background thread, and writes them back through saveSettings after every
 * change. primaryEnabled and secondaryEnabled are always set as opposites. tertiary and fourth
 * exclude each other, and turning the active one off drives the whole section into the disabled
 * state, which also tells AdditionalSettingsAnimation to stop. Both context and animation are
 * dropped in onCleared.
 */
package eu.eldenia.app.ui.model

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.databinding.ObservableField
import android.os.AsyncTask
import android.view.View

import eu.eldenia.app.draw.util.DrawSettingsUtils

/**
 * The viewmodel for FishDepthsSettingsActivity
 */
class FishDepthsSettingsActivityViewModel(
        @SuppressLint("StaticFieldLeak") private var context: Context?,
        private var animation: AdditionalSettingsAnimation?
) : ViewModel() {

    val primaryEnabled = ObservableField<Boolean>(true)

    val secondaryEnabled = ObservableField<Boolean>(false)

    val tertiaryEnabled = ObservableField<Boolean>(true)

    val fourthEnabled = ObservableField<Boolean>(false)

    val visibility = ObservableField<Int>(View.VISIBLE)

    init {
        AsyncTask.execute {
            loadState()
        }
    }

    fun enable() {
        applyEnabled()
    }

    fun disable() {
        applyDisabled()
    }

    fun toggleTertiary() {
        // Clearing fourth first makes the two options exclusive. Example: tertiary on and fourth
        // off, then toggle, gives both off and reaches applyDisabled.
        fourthEnabled.set(false)
        tertiaryEnabled.set(!tertiaryEnabled.get()!!)

        // Since fourth was just cleared, turning tertiary off always ends in applyDisabled.
        if (!tertiaryEnabled.get()!!) {
            // With both options off, fall back to the disabled state
            if (!fourthEnabled.get()!!) {
                applyDisabled()
            }
        }

        saveSettings()
    }

    fun toggleFourth() {
        tertiaryEnabled.set(false)
        fourthEnabled.set(!fourthEnabled.get()!!)

        // Since tertiary was just cleared, turning fourth off always ends in applyDisabled.
        if (!tertiaryEnabled.get()!!) {
            // With both options off, fall back to the disabled state
            if (!fourthEnabled.get()!!) {
                applyDisabled()
            }
        }

        saveSettings()
    }

    private fun loadState() {
        context?.let {
            // The stored primary flag decides both the on/off pair and whether the section is
            // shown or hidden.
            if (DrawSettingsUtils.isPrimaryEnabled(it)) {
                primaryEnabled.set(true)
                secondaryEnabled.set(false)
                showAll()
            } else {
                primaryEnabled.set(false)
                secondaryEnabled.set(true)
                hideAll()
            }

            tertiaryEnabled.set(DrawSettingsUtils.isTertiaryEnabled(it))
            fourthEnabled.set(DrawSettingsUtils.isFourthEnabled(it))
        }
    }

    fun showAll() {
        visibility.set(View.VISIBLE)
    }

    fun hideAll() {
        visibility.set(View.GONE)
    }

    private fun applyDisabled() {
        primaryEnabled.set(false)
        secondaryEnabled.set(true)
        tertiaryEnabled.set(false)
        fourthEnabled.set(false)
        // Requires a non-null animation, so this must not run after onCleared.
        animation!!.setAnimating(false)

        saveSettings()
    }

    private fun applyEnabled() {
        // If the section is already enabled, nothing changes: no save and no animation call.
        // fourthEnabled is left as it was.
        if (primaryEnabled.get()!!) return

        primaryEnabled.set(true)
        secondaryEnabled.set(false)
        tertiaryEnabled.set(true)
        animation!!.setAnimating(true)

        saveSettings()
    }

    /**
     * Callback to the view for the additional settings section.
     */
    interface AdditionalSettingsAnimation {
        fun setAnimating(keepUpdating: Boolean)
    }

    override fun onCleared() {
        super.onCleared()
        context = null
        animation = null
    }

    fun saveSettings() {
        if(context == null) return

        // If any field is still null, for example before loading has finished, the whole save is
        // skipped.
        val primary = primaryEnabled.get() ?: return
        val tertiary = tertiaryEnabled.get() ?: return
        val fourth = fourthEnabled.get() ?: return

        DrawSettingsUtils.setPrimaryEnabled(context!!, primary)
        // The dependent flags are stored as false whenever primary is off. Example: primary false
        // with tertiary true stores tertiary false.
        DrawSettingsUtils.setTertiaryEnabled(context!!, primary && tertiary)
        DrawSettingsUtils.setFourthEnabled(context!!, primary && fourth)
    }

}
