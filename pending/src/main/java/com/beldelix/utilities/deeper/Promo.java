/*
 * Decides whether a country-specific review promotion should be shown, and keeps its state in
 * SharedPreferences: the user's stored country, how many times and when the booster was shown,
 * when it was engaged, and an e-mail address with its report status. isPromoDue checks the stored
 * country against the SIM or network country, looks up that country's configuration in the static
 * map, and compares the current time with the campaign date from Tags. Saving an e-mail sets
 * status 1 and starts the report task, which sets status 3 once the server accepts it.
 * reportEmailIfNeeded starts that task again when an earlier submission did not finish.
 */
package com.beldelix.utilities.deeper;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanreren.util.TimeSpan$DAY;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldelix.deeper.Tags;
import com.beldelix.utilities.StringUtils;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Class to handle various promotion related logic
 */
public class Promo {
	/**
	 * Keyed by upper-case two-letter country codes, the same form detectCountry returns and
	 * saveUserLocation stores; a country missing here gets no promotion and the default review
	 * URL.
	 */
	static HashMap<String, Promo$Config> configs = new HashMap<>();

	static {
		configs.put("US", new Promo$Config("Amazon_booster4_end_US", "https://www.amazon.com/review/create-review?ie=UTF8&asin=B00GOJWQ08#", "en"));
		configs.put("GB", new Promo$Config("Amazon_booster4_end_UK", "https://www.amazon.co.uk/review/create-review?ie=UTF8&asin=B00JQCVDM2&#", "en"));
		configs.put("CA", new Promo$Config("Amazon_booster4_end_CA", "https://www.amazon.ca/review/create-review?ie=UTF8&asin=B00GOJWQ08#", "en", "fr"));
		configs.put("FR", new Promo$Config("Amazon_booster4_end_FR", "https://www.amazon.fr/review/create-review?ie=UTF8&asin=B00SXZMQTM#", "fr"));
		configs.put("DE", new Promo$Config("Amazon_booster4_end_DE", "https://www.amazon.de/review/create-review?ie=UTF8&asin=B00SXZMQTM#", "de"));
		configs.put("IT", new Promo$Config("Amazon_booster4_end_IT", "https://www.amazon.it/review/create-review?ie=UTF8&asin=B00SXZMQTM#", "it"));
		configs.put("ES", new Promo$Config("Amazon_booster4_end_ES", "https://www.amazon.es/review/create-review?ie=UTF8&asin=B00SXZMQTM#", "es"));
		configs.put("JP", new Promo$Config("Amazon_booster4_end_JP", "https://www.amazon.co.jp/review/create-review?ie=UTF8&asin=B00QWB6SY8#", "ja"));
		configs.put("CN", new Promo$Config("Amazon_booster4_end_CN", "https://www.amazon.cn/review/create-review?ie=UTF8&asin=B00UK39G7K#", "zh"));
	}

	/**
	 * Results whether it's time to show Amazon Promo booster pop-up or not
	 * @param context Context to use for country detection and Google Analytics
	 * @param settings Application settings
	 * @param language Language for which the pop-up will be shown
	 * @return Time for booster or not
	 */
	public static boolean isPromoDue(Context context, SharedPreferences settings, String language) {
		// Without a stored country the promotion is never due, even if the device reports one.
		String userCountry = getUserCountry(settings);
		if (TextUtils.isEmpty(userCountry)) return false;
		String deviceCountry = detectCountry(context);
		// A null device country skips the mismatch handling; codes are compared
		// case-insensitively, so "us" and "US" count as equal.
		if (deviceCountry != null && !deviceCountry.equalsIgnoreCase(userCountry)) {
			if (configs.get(userCountry) != null)
				EasyTracker.getInstance(context).send(MapBuilder.createEvent("Research", "country-" + userCountry, deviceCountry, null).build());
			// Removing the stored country only affects later calls: this call goes on with
			// userCountry as read above, so a stored GB with a detected FR is still judged by the
			// GB configuration now, and later calls find no stored country.
			if (configs.get(deviceCountry) != null)
				settings.edit().remove(PROMO_USER_COUNTRY).apply();
		}
		Promo$Config config = configs.get(userCountry);
		if (config == null) return false;
		// The language must equal one of the configured ones exactly, e.g. "fr" passes for CA but
		// not for DE.
		if (!config.languages.contains(language)) return false;
		GregorianCalendar cal = new GregorianCalendar();
		try {
			// The date is looked up in Tags under the campaign name; an unparseable value surfaces
			// as NumberFormatException and makes the promotion not due instead of propagating.
			return TimeSpan$DAY.isBefore(cal, StringUtils.parseDate(Tags.getTagDate(config.campaignName)));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Tries to establish user country by various techniques */
	public static String detectCountry(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Without a telephony service no country can be detected.
		if (manager == null) return null;

		String simCountry = manager.getSimCountryIso();
		// The SIM country is preferred; only a two-letter code is accepted, upper-cased with
		// Locale.US so the result does not depend on the device locale, e.g. "gb" becomes "GB".
		if (simCountry != null && simCountry.length() == 2) return simCountry.toUpperCase(Locale.US);

		// The network country is never used on CDMA phones, so such a phone without a usable SIM
		// code yields null.
		if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
			String networkCountry = manager.getNetworkCountryIso();
			if (networkCountry != null && networkCountry.length() == 2)
				return networkCountry.toUpperCase(Locale.US);
		}
		return null;
	}

	/** Key for user country preference storage */
	public static final String PROMO_USER_COUNTRY = "PROMO_USER_COUNTRY";
	/** Returns user country, gathered from location settings */
	public static String getUserCountry(SharedPreferences settings) {
		// Null when saveUserLocation was never called or isPromoDue removed the value.
		return settings.getString(PROMO_USER_COUNTRY, null);
	}

	/** Key for storing how many times Amazon Promo booster was shown */
	public static final String AMAZON_BOOST3_TIMES_SHOWN = "AMAZON_BOOST3_TIMES_SHOWN";
	/** Gets the number of times promo Amazon booster was shown */
	public static int getBoostTimesShown(SharedPreferences settings) {
		// Zero until recordBoostShown first runs.
		return settings.getInt(AMAZON_BOOST3_TIMES_SHOWN, 0);
	}

	/** Key for storing when was last Amazon Promo booster shown */
	public static final String AMAZON_BOOST3_LAST_SHOW = "AMAZON_BOOST3_LAST_SHOW";
	/** Gets last time Amazon booster 3 was shown */
	public static long getBoostLastShown(SharedPreferences settings) {
		// With nothing stored this returns the current time, so a caller measuring time since the
		// last show sees none elapsed.
		return settings.getLong(AMAZON_BOOST3_LAST_SHOW, System.currentTimeMillis());
	}

	/** Gets Review URL based on user location */
	public static String getReviewUrl(SharedPreferences settings) {
		String country = getUserCountry(settings);
		if (TextUtils.isEmpty(country)) return "https://www.amazon.com/review/create-review?ie=UTF8&asin=B00GOJWQ08#";
		Promo$Config config = configs.get(country);
		// Both a missing country and a country without configuration fall back to the US entry's
		// URL.
		if (config == null) return "https://www.amazon.com/review/create-review?ie=UTF8&asin=B00GOJWQ08#";
		return config.reviewUrl;
	}

	/** Records showing of promotional review booster, by setting last shown time and incrementing number of times shown */
	public static void recordBoostShown(SharedPreferences settings) {
		// The count is read and incremented in the same edit as the timestamp, e.g. 2 becomes 3.
		settings.edit().putLong(AMAZON_BOOST3_LAST_SHOW, System.currentTimeMillis())
				.putInt(AMAZON_BOOST3_TIMES_SHOWN, getBoostTimesShown(settings) + 1)
				.apply();
	}

	/** Records user location settings */
	public static void saveUserLocation(SharedPreferences settings, String country, String city, float latitude, float longitude) {
		// The country is upper-cased so it matches the configs keys; it must be non-null.
		settings.edit()
				.putString(PROMO_USER_COUNTRY, country.toUpperCase(Locale.US))
				.putFloat(PROMO_USER_LATITUDE, latitude)
				.putFloat(PROMO_USER_LONGITUDE, longitude)
				.putString(PROMO_USER_CITY, city)
				.apply();
	}

	public static final String AMAZON_BOOST3_ENGAGED = "AMAZON_BOOST3_ENGAGED";
	/** Records when the user engaged with the booster */
	public static void markBoostEngaged(SharedPreferences settings) {
		// Stores a timestamp rather than a flag; nothing in this class reads it back.
		settings.edit()
				.putLong(AMAZON_BOOST3_ENGAGED, System.currentTimeMillis())
				.apply();
	}

	/** Whether the user has entered an E-mail address */
	public static boolean hasUserEmail(SharedPreferences settings) {
		// True as soon as the key exists, whatever the report status.
		return settings.contains(PROMO_USER_EMAIL);
	}

	/**
	 * Saves user entered E-mail address to settings
	 */
	public static void saveUserEmail(Context context, String email) {
		// Status 1 marks the submission as started; the task moves it to 3 on success and leaves
		// it at 1 on failure, so reportEmailIfNeeded submits it again.
		SettingsUtils.getSettings(context).edit()
				.putString(PROMO_USER_EMAIL, email)
				.putInt(PROMO_EMAIL_STATUS, 1) // Means submit in progress
				.putString(PROMO_GIFT_TYPE, GIFT_APP)
				.apply();
		new Promo$ReportEmailAddressTask(context).runOnThreadPool();
	}

	/**
	 * Checks whether user's email address has been reported and reports it, if not yet reported
	 */
	public static void reportEmailIfNeeded(Context context) {
		SharedPreferences settings = SettingsUtils.getSettings(context);
		int emailStatus = settings.getInt(Promo.PROMO_EMAIL_STATUS, 0);
		// Status 0 means no e-mail was stored and 3 that it was already reported; then only a
		// missing gift type is filled in. Any other status, such as 1 left by a failed attempt, is
		// submitted again, but only once a country is stored.
		if (emailStatus == 0 || emailStatus == 3) {
			if (!settings.contains(PROMO_GIFT_TYPE))
				settings.edit().putString(PROMO_GIFT_TYPE, GIFT_APP).apply();
		} else if (!TextUtils.isEmpty(getUserCountry(settings))) {
			new Promo$ReportEmailAddressTask(context).runOnThreadPool();
		}
	}

	/** Key for storage of user E-mail when he or she enters it */
	public static final String PROMO_USER_EMAIL = "PROMO_USER_EMAIL";

	/** Key for storage of user location city */
	public static final String PROMO_USER_CITY = "PROMO_USER_CITY";

	/** Key for caching location coordinates */
	public static final String PROMO_USER_LATITUDE = "PROMO_USER_LATITUDE";
	public static final String PROMO_USER_LONGITUDE = "PROMO_USER_LONGITUDE";

	/** Key for storage of E-mail report status */
	public static final String PROMO_EMAIL_STATUS = "PROMO_EMAIL_STATUS";

	/** Key for storage of promotional gift type */
	public static final String PROMO_GIFT_TYPE = "PROMO_GIFT_TYPE";

	/** Promotional gift type stored by default */
	public static final String GIFT_APP = "2";

	/**
	 * Unknown languages map to 0, the same as "en"; language must be non-null, since switching on
	 * a String calls its hashCode.
	 */
	public static int languageIndex(String language) {
		switch (language) {
			case "en": return 0;
			case "de": return 1;
			case "fr": return 2;
			case "it": return 3;
			case "ja": return 4;
			case "es": return 5;
			case "zh": return 6;
			default: return 0;
		}
	}

	/**
	 * 0 stands for an unlisted country, and the report task omits the country field in that case;
	 * country must be non-null.
	 */
	static int countryIndex(String country) {
		if (country.equals("GB")) return 1;
		if (country.equals("US")) return 2;
		if (country.equals("JP")) return 3;
		if (country.equals("DE")) return 4;
		if (country.equals("CN")) return 5;
		if (country.equals("CA")) return 6;
		if (country.equals("IT")) return 7;
		if (country.equals("FR")) return 8;
		if (country.equals("ES")) return 9;
		else return 0;
	}
}
