/*
 * Gathers preference keys, default values, unit codes and a per-mode size rule for settings,
 * mostly as string and int constants. Some getters are static and others are instance methods
 * reached through INSTANCE. Several keys are also public fields that can be read directly. The
 * unit codes line up with UnitUtils: code 0 is metric, and codes 1 to 3 get an imperial speed
 * label.
 */
package eu.eldenia.app.model;

import java.util.HashMap;

public final class SettingsConstants {
    /**
     * Returned by getSizeForMode for every mode other than 4 and 5.
     */
    private static final int normalSize = 10;
    /**
     * Returned only for modes 4 and 5, the two that isSpecialMode accepts.
     */
    private static final int largeSize = 14;
    public static final int maxValue = 20;

    public static final String preferencesName = "prefs";
    public static final String sensitivityKey = "sensitivity";
    private static final int sensitivityDefault = 10;
    private static final String visualizationKey = "visualization";
    public static final String nightFishingKey = "night_fishing";
    public static final String verticalFlasherKey = "vertical_flasher";
    public static final String sonarModeKey = "sonar_mode";
    /**
     * Code 0 is the metric default; UnitUtils also keeps metric output for any code outside 1 to
     * 3.
     */
    private static final int UNIT_METRIC = 0;
    private static final int UNIT_IMPERIAL = 1;
    public static final int unitImperial = UNIT_IMPERIAL;
    public static final String unitsKey = "units";
    public static final String colorSchemeKey = "color_scheme";
    private static final String chirpConnectedKey = "was_chirp_connected";
    public static final String fishIconsKey = "fishIcons";
    public static final String fishSizeKey = "fishSize";
    private static final String fishDepthFromSurfaceKey = "fish_depth_from_surface";
    private static final String fishDepthFromBottomKey = "fish_depth_from_bottom";
    public static final String fishDepthKey = "fish_depth";
    private static final String oldAppVersionKey = "old_app_version";

    public static final SettingsConstants INSTANCE = new SettingsConstants();

    private SettingsConstants() {
    }

    public final int getMaxValue() {
        return maxValue;
    }

    public static final String getPreferencesName() {
        return preferencesName;
    }

    public final String getSensitivityKey() {
        return sensitivityKey;
    }

    /**
     * The default sensitivity of 10 is half of maxValue, 20.
     */
    public final int getSensitivityDefault() {
        return sensitivityDefault;
    }

    public static final String getVisualizationKey() {
        return visualizationKey;
    }

    public final String getNightFishingKey() {
        return nightFishingKey;
    }

    public final String getVerticalFlasherKey() {
        return verticalFlasherKey;
    }

    public final String getSonarModeKey() {
        return sonarModeKey;
    }

    public final int getUnitMetric() {
        return UNIT_METRIC;
    }

    public final int getUnitImperial() {
        return UNIT_IMPERIAL;
    }

    public final String getUnitsKey() {
        return unitsKey;
    }

    /**
     * Keyed by unit code, with 0 mapping to km/h and 1, 2 and 3 to mi/h, the same split
     * convertSpeed uses. getUnitLabels hands out this mutable map itself, so a put on the result
     * changes the labels for every caller.
     */
    private static final HashMap<Integer, String> unitLabels = new HashMap<>();
    static {
        HashMap<Integer, String> map = unitLabels;
        map.put(UNIT_METRIC, "km/h");
        map.put(UNIT_IMPERIAL, "mi/h");
        // Codes 2 and 3 are written relative to UNIT_IMPERIAL, so they stay one and two above it.
        map.put(UNIT_IMPERIAL + 1, "mi/h");
        map.put(UNIT_IMPERIAL + 2, "mi/h");
    }

    public final HashMap<Integer, String> getUnitLabels() {
        return unitLabels;
    }

    public final String getColorSchemeKey() {
        return colorSchemeKey;
    }

    public final String getChirpConnectedKey() {
        return chirpConnectedKey;
    }

    public static final String getFishIconsKey() {
        return fishIconsKey;
    }

    public final String getFishSizeKey() {
        return fishSizeKey;
    }

    public static final String getFishDepthFromSurfaceKey() {
        return fishDepthFromSurfaceKey;
    }

    public static final String getFishDepthFromBottomKey() {
        return fishDepthFromBottomKey;
    }

    public static final String getFishDepthKey() {
        return fishDepthKey;
    }

    public final String getOldAppVersionKey() {
        return oldAppVersionKey;
    }

    /**
     * Modes 4 and 5 get largeSize; e.g. mode 4 returns 14 and mode 0 returns 10.
     */
    public static final int getSizeForMode(int mode) {
        if (isSpecialMode(mode)) {
            return largeSize;
        }
        return normalSize;
    }

    private static final boolean isSpecialMode(int mode) {
        return mode == 4 || mode == 5;
    }
}
