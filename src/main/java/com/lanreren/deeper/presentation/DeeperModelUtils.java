/*
 * Maps advertised device names to integer model ids, and ids to display names. getModelId and
 * getModelName simply forward to detectModel and modelName.
 */
package com.lanreren.deeper.presentation;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class DeeperModelUtils {

    /**
     * Each pattern must match the whole name, ending in exactly four characters from A–Z, 0–9 or
     * underscore. "Deeper PRO+ A1B2" gives 2 and "Deeper-AB12" gives 0, while "Deeper-ab12", null,
     * empty or unmatched names give -1. The plain PRO pattern needs a space right after PRO, so it
     * never matches PRO+ names.
     */
    public static int detectModel(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        } else if (Pattern.matches("Deeper-[A-Z_0-9]{4}", name)) {
            return 0;
        } else if (Pattern.matches("Deeper PRO [A-Z_0-9]{4}", name)) {
            return 1;
        } else if (Pattern.matches("Deeper PRO\\+ [A-Z_0-9]{4}", name)) {
            return 2;
        } else if (Pattern.matches("Deeper Start [A-Z_0-9]{4}", name)) {
            return 3;
        } else if (Pattern.matches("Deeper CHIRP [A-Z_0-9]{4}", name)) {
            return 5;
        } else if (Pattern.matches("Deeper CHIRP\\+ [A-Z_0-9]{4}", name)) {
            return 4;
        } else if (Pattern.matches("WiredSSID", name)) {
            return 1;
        } else if (Pattern.matches("AndroidWifi", name)) {
            return 2;
        }
        return -1;
    }

    /**
     * Any id outside 0–7, including -1 from detectModel, yields "Unknown".
     */
    public static String modelName(int model) {
        switch (model) {
            case 0: return "Deeper 3.0";
            case 1: return "Deeper PRO";
            case 2: return "Deeper PRO+";
            case 3: return "Deeper Start";
            case 4: return "Deeper CHIRP+";
            case 5: return "Deeper CHIRP+";
            case 6: return "Deeper CHIRP";
            case 7: return "Deeper CHIRP";
        }
        return "Unknown";
    }

    public static int getModelId(String name) {
        return detectModel(name);
    }

    public static String getModelName(int model) {
        return modelName(model);
    }
}
