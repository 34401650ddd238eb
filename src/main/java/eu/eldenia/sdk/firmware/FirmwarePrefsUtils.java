/*
 * Keeps firmware state in the private firmware_prefs SharedPreferences: the auth token, the time
 * of the last version check, and per-model firmware and bootloader version strings keyed by model
 * key. Writers use apply, so saves are asynchronous. Every method except getFwVersion and
 * getFirmwarePrefs checks for a null context and then returns null or false, or does nothing.
 */
package eu.eldenia.sdk.firmware;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Represent the Fw Prefs Utils class.
 *
 */
@Keep
public class FirmwarePrefsUtils {
  /**
   * 86,400,000 ms, the minimum gap between version checks.
   */
  private static final long ONE_DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
  private static final String KEY_TOKEN = "token";
  private static final String KEY_LAST_CHECK_TIME_STAMP = "lastCheckTime";
  private static final String FIRMWARE_PREFS = "firmware_prefs";
  private static final String KEY_LATEST_FW_VERSION_FORMAT = "latestFirmwareVersion_%s";
  private static final String KEY_LATEST_BL_VERSION_FORMAT = "latestBootloaderVersion_%s";

  public static int getFwVersion(Context context, int model) {
    String fwVersionString = getFirmwareVersion(context, model);
    // A null or empty stored version yields 0.
    if (TextUtils.isEmpty(fwVersionString)) {
      return 0;
    }
    // "A.B" is packed as B * 256 + A
    int firstPart = Integer.parseInt(TextUtils.split(fwVersionString, "\\.")[0]);
    // E.g. 01.26 splits into 01 and 26 and gives 26 * 256 + 1 = 6657; 0.67 gives 17152.
    return Integer.parseInt(TextUtils.split(fwVersionString, "\\.")[1]) * 256 + firstPart;
  }

  static String getFirmwareVersion(Context context, int model) {
    if (context == null) {
      return null;
    }

    // Model 1 reads the DEEPER_PRO_PLUS entry, which matches the folding in FirmwareFileUtils; the
    // bootloader getter and both save methods do not remap.
    if (model == 1) {
      model = 2;
    }

    SharedPreferences prefs = getFirmwarePrefs(context);
    String modelKey = DeeperModelKeysUtils.getModelKey(model);
    // For model 3 the key is latestFirmwareVersion_DEEPER_START; an unset key gives null.
    return prefs.getString(String.format(Locale.US, KEY_LATEST_FW_VERSION_FORMAT, modelKey), null);
  }

  static String getBootloaderVersion(Context context, int model) {
    if (context == null) {
      return null;
    }
    SharedPreferences prefs = getFirmwarePrefs(context);
    String modelKey = DeeperModelKeysUtils.getModelKey(model);
    return prefs.getString(String.format(Locale.US, KEY_LATEST_BL_VERSION_FORMAT, modelKey), null);
  }

  static void saveFirmwareVersion(Context context, int model, String version) {
    if (context == null) {
      return;
    }
    getFirmwarePrefs(context)
        .edit()
        .putString(String.format(Locale.US, KEY_LATEST_FW_VERSION_FORMAT, DeeperModelKeysUtils.getModelKey(model)), version)
        .apply();
  }

  static void saveBootloaderVersion(Context context, int model, String version) {
    if (context == null) {
      return;
    }
    getFirmwarePrefs(context)
        .edit()
        .putString(String.format(Locale.US, KEY_LATEST_BL_VERSION_FORMAT, DeeperModelKeysUtils.getModelKey(model)), version)
        .apply();
  }

  static void saveLastCheckTimestamp(Context context) {
    if (context == null) {
      return;
    }
    getFirmwarePrefs(context).edit().putLong(KEY_LAST_CHECK_TIME_STAMP, System.currentTimeMillis()).apply();
  }

  /**
   * Checks if the versions based on the Timestamp needs an update or not.
   *
   * @param context The current context.
   */
  static boolean isNeededToUpdateVersions(Context context) {
    if (context == null) {
      return false;
    }
    long firmwareCheckTimeStamp =
        getFirmwarePrefs(context).getLong(KEY_LAST_CHECK_TIME_STAMP, 0);
    // With no stored timestamp the default 0 makes this true, so the first run always checks;
    // after that it is true once more than a day has passed.
    return System.currentTimeMillis() > (firmwareCheckTimeStamp + ONE_DAY_IN_MILLIS);
  }

  static String getToken(Context context) {
    if (context == null) {
      return null;
    }
    SharedPreferences prefs = getFirmwarePrefs(context);
    return prefs.getString(KEY_TOKEN, null);
  }

  static void saveToken(Context context, String token) {
    if (context == null) {
      return;
    }
    // SharedPreferences treats a null value as removal, so getToken then returns null.
    getFirmwarePrefs(context).edit().putString(KEY_TOKEN, token).apply();
  }

  private static SharedPreferences getFirmwarePrefs(Context context) {

    return context.getSharedPreferences(FIRMWARE_PREFS, Context.MODE_PRIVATE);
  }
}
