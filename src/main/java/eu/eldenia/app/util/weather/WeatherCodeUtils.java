/*
 * Maps numeric weather condition codes to localized descriptions and icon values through two
 * lookup tables, and derives a sky icon from a cloud-cover percentage, a moon phase name from an
 * illuminated percentage and a temperature unit name from a unit-system number. Both tables are
 * filled once in the static initializer and only read afterwards, so callers need no setup and
 * every method is static. Text comes from the Context passed in, so descriptions and names follow
 * that Context's resources. The unit-system rule here matches the one WeatherItem uses to pick
 * temperatures.
 */
package eu.eldenia.app.util.weather;

import android.content.Context;
import android.location.Location;
import android.util.SparseIntArray;

import com.lanreren.deeper.R;

public final class WeatherCodeUtils {

    /**
     * Weather code to string resource id, 48 entries; an absent code reads back as
     * SparseIntArray's default of 0.
     */
    private static final SparseIntArray stringIds = new SparseIntArray();
    /**
     * Weather code to icon value for the same 48 codes as stringIds, so a code with a description
     * also has an icon.
     */
    private static final SparseIntArray iconIds = new SparseIntArray();

    static {
        // The class initializer runs before any static method can execute, so lookups never see
        // empty tables.
        initStringIds();
        initIconIds();
    }

    private static void initStringIds() {
        stringIds.put(113, R.string.clear_sunny);
        stringIds.put(116, R.string.partly_cloudy);
        stringIds.put(119, R.string.cloudy);
        stringIds.put(122, R.string.overcast);
        stringIds.put(143, R.string.mist);
        stringIds.put(176, R.string.patchy_rain_nearby);
        stringIds.put(179, R.string.patchy_snow_nearby);
        stringIds.put(182, R.string.patchy_sleet_nearby);
        stringIds.put(185, R.string.patchy_freezing_drizzle_nearby);
        stringIds.put(200, R.string.thundery_outbreaks_nearby);
        stringIds.put(227, R.string.blowing_snow);
        stringIds.put(230, R.string.blizzard);
        stringIds.put(248, R.string.fog);
        stringIds.put(260, R.string.freezing_fog);
        stringIds.put(263, R.string.patchy_light_drizzle);
        stringIds.put(266, R.string.light_drizzle);
        stringIds.put(281, R.string.freezing_drizzle);
        stringIds.put(284, R.string.heavy_freezing_drizzle);
        stringIds.put(293, R.string.patchy_light_rain);
        stringIds.put(296, R.string.light_rain);
        stringIds.put(299, R.string.moderate_rain_at_times);
        stringIds.put(302, R.string.moderate_rain);
        stringIds.put(305, R.string.heavy_rain_at_times);
        stringIds.put(308, R.string.heavy_rain);
        stringIds.put(311, R.string.light_freezing_rain);
        stringIds.put(314, R.string.heavy_freezing_rain);
        stringIds.put(317, R.string.light_sleet);
        stringIds.put(320, R.string.heavy_sleet);
        stringIds.put(323, R.string.patchy_light_snow);
        stringIds.put(326, R.string.light_snow);
        stringIds.put(329, R.string.patchy_moderate_snow);
        stringIds.put(332, R.string.moderate_snow);
        stringIds.put(335, R.string.patchy_heavy_snow);
        stringIds.put(338, R.string.heavy_snow);
        stringIds.put(350, R.string.ice_pellets);
        stringIds.put(353, R.string.light_rain_shower);
        stringIds.put(356, R.string.heavy_rain_shower);
        stringIds.put(359, R.string.torrent_rain_shower);
        stringIds.put(362, R.string.light_sleet_showers);
        stringIds.put(365, R.string.heavy_sleet_showers);
        stringIds.put(368, R.string.light_snow_shower);
        stringIds.put(371, R.string.heavy_snow_showers);
        stringIds.put(374, R.string.light_shower_of_ice_pellets);
        stringIds.put(377, R.string.heavy_shower_of_ice_pellets);
        stringIds.put(386, R.string.light_rain_thunder);
        stringIds.put(389, R.string.heavy_rain_thunder);
        stringIds.put(392, R.string.light_snow_thunder);
        stringIds.put(395, R.string.heavy_snow_thunder);
    }

    /**
     * Written in descending code order, which has no effect because SparseIntArray keeps its keys
     * sorted itself. Many codes share a value, e.g. 395, 371 and 230 all store the same one.
     */
    private static void initIconIds() {
        iconIds.put(395, 2131231070);
        iconIds.put(392, 2131231073);
        iconIds.put(389, 2131231073);
        iconIds.put(386, 2131231073);
        iconIds.put(377, 2131231013);
        iconIds.put(374, 2131231013);
        iconIds.put(371, 2131231070);
        iconIds.put(368, 2131231070);
        iconIds.put(365, 2131231065);
        iconIds.put(362, 2131231065);
        iconIds.put(359, 2131231058);
        iconIds.put(356, 2131231058);
        iconIds.put(353, 2131231076);
        iconIds.put(350, 2131231013);
        iconIds.put(338, 2131231070);
        iconIds.put(335, 2131231070);
        iconIds.put(332, 2131231070);
        iconIds.put(329, 2131231070);
        iconIds.put(326, 2131231070);
        iconIds.put(323, 2131231070);
        iconIds.put(320, 2131231065);
        iconIds.put(317, 2131231065);
        iconIds.put(314, 2131231059);
        iconIds.put(311, 2131231059);
        iconIds.put(308, 2131231058);
        iconIds.put(305, 2131231058);
        iconIds.put(302, 2131231058);
        iconIds.put(299, 2131231058);
        iconIds.put(296, 2131231076);
        iconIds.put(293, 2131231076);
        iconIds.put(284, 2131231070);
        iconIds.put(281, 2131231070);
        iconIds.put(266, 2131231076);
        iconIds.put(263, 2131231076);
        iconIds.put(260, 2131230967);
        iconIds.put(248, 2131230967);
        iconIds.put(230, 2131231070);
        iconIds.put(227, 2131231070);
        iconIds.put(200, 2131231073);
        iconIds.put(185, 2131231059);
        iconIds.put(182, 2131231065);
        iconIds.put(179, 2131231070);
        iconIds.put(176, 2131231076);
        iconIds.put(143, 2131230967);
        iconIds.put(122, 2131230998);
        iconIds.put(119, 2131230998);
        iconIds.put(116, 2131231002);
        iconIds.put(113, 2131231075);
    }


    public static String getDescription(Context context, int weatherCode) {
        // SparseIntArray.get returns 0 for a missing key, and 0 is never a valid resource id, so 0
        // marks an unknown code.
        int resId = stringIds.get(weatherCode);
        String desc = resId != 0 ? context.getString(resId) : null;

        // Keeps the result non-null: code 999 has no entry, resId is 0, desc stays null and a
        // single space is returned.
        if (desc == null) {
            desc = " ";
        }

        return desc;
    }

    public static int getIconResId(int weatherCode) {
        // Returns the stored value unchanged, or 0 for a code with no entry.
        return iconIds.get(weatherCode);
    }

    public static int getSkyIconResId(int cloudCover, boolean isDay, Location location) {
        // points and ids are parallel: ids[i] applies from points[i] up to just below points[i +
        // 1]. This pair has 17 entries, the Day pair below has 16, and both start at 0 and end at
        // 100.
        int[] points = {0, 2, 4, 10, 18, 27, 38, 44, 50, 55, 60, 71, 81, 89, 95, 99, 100};
        int[] ids = {2131231115, 2131231129, 2131231134, 2131231130, 2131231131, 2131231132, 2131231133, 2131231135,
                2131231112, 2131231136, 2131231137, 2131231138, 2131231139, 2131231140, 2131231141, 2131231142,
                2131231113};

        int[] pointsDay = {0, 2, 5, 11, 17, 25, 34, 43, 50, 62, 71, 80, 87, 93, 98, 100};
        int[] idsDay = {2131231115, 2131231118, 2131231122, 2131231116, 2131231117, 2131231119, 2131231120, 2131231121,
                2131231114, 2131231123, 2131231124, 2131231125, 2131231126, 2131231127, 2131231128, 2131231113};

        // Survives only when cloudCover is negative, because both tables start at threshold 0.
        int res = 0;

        // the southern hemisphere uses the other icon set
        if (location.getLatitude() >= 0 ? isDay : !isDay) {
            // The Day pair is used at latitude 0 or above in daytime, or below 0 at night; every
            // other case keeps the first pair.
            ids = idsDay;
            points = pointsDay;
        }

        // Scanning from the highest threshold down stops at the largest one not above cloudCover:
        // 45 in the first pair stops at 44 (index 7), and 120 takes the 100 entry.
        for (int i = points.length - 1; i >= 0; --i) {
            if (cloudCover >= points[i]) {
                res = ids[i];
                break;
            }
        }
        return res;
    }

    /**
     * @param terminator percentage of the disk which is illuminated. 0-100
     * @param waning     after Full Moon and before New Moon
     */
    public static String getMoonPhaseName(int terminator, boolean waning, Context context) {
        // Each later test overrides the earlier ones, so the highest bound exceeded wins: 0 to 1
        // gives new or old, 2 to 48 crescent, 49 to 52 quarter, 53 to 99 gibbous, above 99 full;
        // e.g. 50 while waxing gives the waxing quarter.
        String phase;
        if (waning) {
            phase = context.getString(R.string.moon_old);
            if (terminator > 1) {
                phase = context.getString(R.string.moon_wan_crescent);
            }
            if (terminator > 48) {
                phase = context.getString(R.string.moon_wan_quarter);
            }
            if (terminator > 52) {
                phase = context.getString(R.string.moon_wan_gibbous);
            }
            if (terminator > 99) {
                phase = context.getString(R.string.moon_full);
            }
        } else {
            phase = context.getString(R.string.moon_new);
            if (terminator > 1) {
                phase = context.getString(R.string.moon_wax_crescent);
            }
            if (terminator > 48) {
                phase = context.getString(R.string.moon_wax_quarter);
            }
            if (terminator > 52) {
                phase = context.getString(R.string.moon_wax_gibbous);
            }
            if (terminator > 99) {
                phase = context.getString(R.string.moon_full);
            }
        }
        return phase;
    }

    public static String getTemperatureUnitName(int unitSystem, Context context) {
        String name = context.getString(eu.eldenia.data.R.string.celsius);

        // Only 1 and 2 give Fahrenheit; 0, 3 and any other number fall back to Celsius, the same
        // split WeatherItem's temperature getters use.
        if (unitSystem == 1 || unitSystem == 2) {
            name = context.getString(eu.eldenia.data.R.string.farenheit);
        }
        return name;
    }

}
