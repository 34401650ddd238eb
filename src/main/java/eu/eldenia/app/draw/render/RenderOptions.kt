/*
 * Render flags and flasher sizes read from resources and preferences, plus a cached snapshot used
 * to detect when those settings change. updateFromContext loads everything and stores a copy.
 * resolveCache reloads the preferences into that copy and returns this object when nothing
 * compared has changed; otherwise it returns the copy. The copy comes from Object.clone, so it
 * shares the unitSystem instance and the settings reference with the original.
 */
package eu.eldenia.app.draw.render

import android.content.Context

import com.crashlytics.android.Crashlytics

import eu.eldenia.app.draw.R
import eu.eldenia.app.draw.util.DrawSettingsUtils
import eu.eldenia.app.draw.util.UnitSystem
import eu.eldenia.app.model.SettingsConstants

class RenderOptions : Cloneable {
    var flasherWidth: Int = 0
        private set
    var flasherGap: Int = 0
        private set
    private var cachedOptions: RenderOptions? = null

    val unitSystem = UnitSystem()
    var isMirrored: Boolean = false
        private set
    var isShowLabels = true
        private set
    var isShowDial = true
        private set
    var isMetric = true
        private set
    var isCompact = false
        private set
    var isShowDepth = true
        private set
    var isShowWeeds = false
        private set
    var isInverted = false
        private set
    // set by the session review (no temperature for model 3); the picture draws no temperature
    var isShowTemperature = true

    private var settings: RenderSettings = RenderSettings(true)

    fun updateFromContext(context: Context) {
        flasherWidth = context.resources.getDimensionPixelOffset(R.dimen.sonar_flasher_width)
        // The gap is one and a half flasher widths in integer pixels, so width 9 gives 13.
        flasherGap = flasherWidth * 3 / 2
        loadPreferences(context)
        // The field is cleared before cloning so the new copy holds no link to the previous
        // snapshot.
        cachedOptions = null
        cachedOptions = cloneOptions()
    }

    fun resolveCache(context: Context): RenderOptions? {
        if (cachedOptions != null) {
            cachedOptions!!.loadPreferences(context)
            // sameAs leaves out the flasher sizes, isInverted and isShowTemperature, so changes to
            // those alone still return this.
            if (sameAs(cachedOptions)) {
                return this
            }
            cachedOptions!!.cachedOptions = null
            cachedOptions!!.cachedOptions = cachedOptions!!.cloneOptions()
        }
        return cachedOptions
    }

    // the home screen's name for the compact (ice fishing) layout
    fun setIceMode(value: Boolean) {
        // The cached copy is not updated here, and loadPreferences overwrites isCompact with the
        // stored layout setting.
        isCompact = value
    }

    fun setMirrored(value: Boolean) {
        isMirrored = value
        if (cachedOptions != null) {
            // Mirroring is copied into the snapshot because loadPreferences uses it to work out
            // the labels and the dial.
            cachedOptions!!.isMirrored = value
        }
    }

    fun setSettings(settings: RenderSettings) {
        this.settings = settings
        if (cachedOptions != null) {
            cachedOptions!!.settings = settings
        }
    }

    fun setInverted(value: Boolean) {
        isInverted = value
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    private fun cloneOptions(): RenderOptions {
        return try {
            clone() as RenderOptions
        } catch (ex: CloneNotSupportedException) {
            Crashlytics.logException(ex)
            // If cloning fails, the exception is logged and the object itself is used as its own
            // snapshot.
            this
        }
    }

    private fun sameAs(options: RenderOptions?): Boolean {
        return options?.unitSystem != null && unitSystem.unit == options.unitSystem.unit && isMirrored == options.isMirrored && isShowLabels == options.isShowLabels && isShowDial == options.isShowDial && isMetric == options.isMetric && isCompact == options.isCompact && isShowDepth == options.isShowDepth && isShowWeeds == options.isShowWeeds
    }

    private fun loadPreferences(context: Context) {
        val preferences = DrawSettingsUtils.getPreferences(context)
        unitSystem.setUnit(context, preferences.getInt(SettingsConstants.unitsKey, 0))
        // Labels show only when animated and either mirrored or the vertical flasher preference is
        // 1, which is also its default.
        isShowLabels = settings.isAnimated && (isMirrored || preferences.getInt(SettingsConstants.verticalFlasherKey, 1) == 1)
        // The dial is hidden only when animated, mirrored and the night-fishing preference differs
        // from unitImperial, which is its default.
        isShowDial = !settings.isAnimated || !isMirrored || preferences.getInt(SettingsConstants.nightFishingKey, SettingsConstants.unitImperial) == SettingsConstants.unitImperial
        isMetric = DrawSettingsUtils.getDepthUnits(context) == 0
        isCompact = DrawSettingsUtils.isCompactLayout(context)
        isShowDepth = DrawSettingsUtils.isOverlayEnabled(context) && DrawSettingsUtils.isDepthOverlayEnabled(context)
        isShowWeeds = DrawSettingsUtils.isOverlayEnabled(context) && DrawSettingsUtils.isWeedsOverlayEnabled(context)
    }
}
