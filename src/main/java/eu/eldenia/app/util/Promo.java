/*
 * Decides whether to show an in-app request to review the product on a store page, keeps all promo
 * state in shared preferences, and uploads a collected email address. showReviewPromo runs a chain
 * of gates: promo setting, validated user, no saved email, fewer than seven impressions, a handler
 * for web links, a stored country, a supported country and UI language, an unexpired campaign, and
 * enough days since the last impression. Only then does it record an impression, log an analytics
 * event and open the slides screen. Until saveUserLocation has stored a country, each call starts
 * a lookup and returns.
 */
package eu.eldenia.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.elvishew.xlog.XLog;
import com.google.android.gms.analytics.HitBuilders;
import com.lanreren.deeper.R;
import com.lanreren.deeper.presentation.DeeperModelUtils;

import eu.eldenia.app.integration.UserManager;
import eu.eldenia.app.service.task.CheckCountryTask;
import eu.eldenia.app.ui.activity.VisualizationInfoActivity;
import eu.eldenia.common.tasks.AsyncDelegate;
import eu.eldenia.common.utils.DateTimeExtKt;
import eu.eldenia.data.preferencies.NetworkUrls;
import eu.eldenia.data.preferencies.SettingsUtils;
import eu.eldenia.data.service.analytics.GaEventBuilder;
import eu.eldenia.data.service.analytics.GaTracker;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Promo {
    /**
     * Review links keyed first by the int that DeeperModelUtils.detectModel returns for the stored
     * device model (0, 1 or 2), then by store country code. The country key here is "UK", not the
     * "GB" used by countryConfigs, and getReviewUrl translates between them.
     */
    private static final SparseArray<HashMap<String, String>> variantReviewLinks;

    static {
        HashMap<String, String> primaryReviewLinks = new HashMap<>();
        primaryReviewLinks.put("US", "https://www.amazon.com/review/create-review?ie=UTF8&asin=B01CQLVO5U");
        primaryReviewLinks.put("UK", "https://www.amazon.co.uk/review/create-review?ie=UTF8&asin=B00JQCVDM2&#");
        primaryReviewLinks.put("CA", "https://www.amazon.ca/review/create-review?ie=UTF8&asin=B00GOJWQ08#");
        primaryReviewLinks.put("FR", "https://www.amazon.fr/review/create-review?ie=UTF8&asin=B00SXZMQTM#");
        primaryReviewLinks.put("DE", "https://www.amazon.de/review/create-review?ie=UTF8&asin=B00SXZMQTM#");
        primaryReviewLinks.put("IT", "https://www.amazon.it/review/create-review?ie=UTF8&asin=B00SXZMQTM#");
        primaryReviewLinks.put("ES", "https://www.amazon.es/review/create-review?ie=UTF8&asin=B00SXZMQTM#");
        primaryReviewLinks.put("JP", "https://www.amazon.co.jp/review/create-review?ie=UTF8&asin=B00QWB6SY8#");
        primaryReviewLinks.put("CN", "https://www.amazon.cn/review/create-review?ie=UTF8&asin=B00UK39G7K#");

        HashMap<String, String> secondaryReviewLinks = new HashMap<>();
        secondaryReviewLinks.put("US", "https://www.amazon.com/review/create-review?ie=UTF8&asin=B01CQLVNTC");
        secondaryReviewLinks.put("UK", "https://www.amazon.co.uk/review/create-review?ie=UTF8&asin=B01CQLVNTC");
        secondaryReviewLinks.put("CA", "https://www.amazon.ca/review/create-review?ie=UTF8&asin=B01CQLVNTC");
        secondaryReviewLinks.put("FR", "https://www.amazon.fr/review/create-review?ie=UTF8&asin=B01CQLVNTC");
        secondaryReviewLinks.put("DE", "https://www.amazon.de/review/create-review?ie=UTF8&asin=B01CQLVNTC");
        secondaryReviewLinks.put("IT", "https://www.amazon.it/review/create-review?ie=UTF8&asin=B01CQLVNTC");
        secondaryReviewLinks.put("ES", "https://www.amazon.es/review/create-review?ie=UTF8&asin=B01CQLVNTC");
        secondaryReviewLinks.put("JP", "https://www.amazon.co.jp/review/create-review?ie=UTF8&asin=B01J3KCF1E");
        // The CN entries in this map and the next use the same .com link that getReviewUrl returns
        // as its fallback.
        secondaryReviewLinks.put("CN", "https://www.amazon.com/review/create-review?ie=UTF8&asin=B00GOJWQ08#");

        HashMap<String, String> tertiaryReviewLinks = new HashMap<>();
        tertiaryReviewLinks.put("US", "https://www.amazon.com/review/create-review?ie=UTF8&asin=B01CQLVO5U");
        tertiaryReviewLinks.put("UK", "https://www.amazon.co.uk/review/create-review?ie=UTF8&asin=B01CQLVO5U");
        tertiaryReviewLinks.put("CA", "https://www.amazon.ca/review/create-review?ie=UTF8&asin=B01CQLVO5U");
        tertiaryReviewLinks.put("FR", "https://www.amazon.fr/review/create-review?ie=UTF8&asin=B01CQLVO5U");
        tertiaryReviewLinks.put("DE", "https://www.amazon.de/review/create-review?ie=UTF8&asin=B01CQLVO5U");
        tertiaryReviewLinks.put("IT", "https://www.amazon.it/review/create-review?ie=UTF8&asin=B01CQLVO5U");
        tertiaryReviewLinks.put("ES", "https://www.amazon.es/review/create-review?ie=UTF8&asin=B01CQLVO5U");
        tertiaryReviewLinks.put("JP", "https://www.amazon.co.jp/review/create-review?ie=UTF8&asin=B01J3LUFZQ");
        tertiaryReviewLinks.put("CN", "https://www.amazon.com/review/create-review?ie=UTF8&asin=B00GOJWQ08#");

        variantReviewLinks = new SparseArray<>();
        variantReviewLinks.put(0, primaryReviewLinks);
        variantReviewLinks.put(1, secondaryReviewLinks);
        variantReviewLinks.put(2, tertiaryReviewLinks);
    }

    /**
     * Countries where the promo can run. Each Config holds the key under which the campaign end
     * date is stored and the UI languages the promo is shown in. Keys are uppercase ISO codes
     * because they are compared with the uppercased stored country and the SIM country.
     */
    static HashMap<String, Config> countryConfigs = new HashMap<>();

    static {
        countryConfigs.put("US", new Config("Amazon_booster5_end_US", "en"));
        countryConfigs.put("GB", new Config("Amazon_booster5_end_UK", "en"));
        // Canada is the only country that accepts two UI languages.
        countryConfigs.put("CA", new Config("Amazon_booster5_end_CA", "en", "fr"));
        countryConfigs.put("FR", new Config("Amazon_booster5_end_FR", "fr"));
        countryConfigs.put("DE", new Config("Amazon_booster5_end_DE", "de"));
        countryConfigs.put("IT", new Config("Amazon_booster5_end_IT", "it"));
        countryConfigs.put("ES", new Config("Amazon_booster5_end_ES", "es"));
        countryConfigs.put("JP", new Config("Amazon_booster5_end_JP", "ja"));
        countryConfigs.put("CN", new Config("Amazon_booster5_end_CN", "zh"));
    }

    /**
     * Returns true only when present's calendar date is strictly earlier than target's. It
     * compares year, then month, then day, and ignores the time of day, so equal dates give false.
     * Example: same year and month, present day 2 and target day 3: the day sign is -1, so
     * execution falls through to true. With present day 3 the day sign is 0 and the result is
     * false.
     */
    public static boolean isBeforeDate(GregorianCalendar present, GregorianCalendar target) {
        int yearSign = Long.signum(present.get(Calendar.YEAR) - target.get(Calendar.YEAR));
        if (yearSign > 0) {
            return false;
        } else if (yearSign < 0) {
            return true;
        } else {
            int monthSign = Long.signum(present.get(Calendar.MONTH) - target.get(Calendar.MONTH));
            if (monthSign > 0) {
                return false;
            } else if (monthSign < 0) {
                return true;
            } else {
                int daySign = Long.signum(present.get(Calendar.DAY_OF_MONTH) - target.get(Calendar.DAY_OF_MONTH));
                // A tie on the day counts as not before, so the campaign already stops on its end
                // date.
                if (daySign >= 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Each gate returns early without showing anything. The only writes made before the final gate
     * are the first-impression timestamp, the country removal inside isPromoActive, and the lookup
     * started when no country is stored.
     */
    public static void showReviewPromo(Context ctx, UserManager userManager, GaTracker gaTracker) {
        if (ctx == null || userManager == null || gaTracker == null) {
            return;
        }

        if (!SettingsUtils.Companion.isPromoEnabled(ctx)) {
            return;
        }


        if (!(userManager.getUser() != null && userManager.getUser().isValidated())) {
            return;
        }

        SharedPreferences sp = SettingsUtils.Companion.getPreferences(ctx);
        // A saved email stops the promo until clearPromoData removes it.
        if (hasUserEmail(sp)) {
            return;
        }

        long boostCount = getTimesShown(sp);
        // Caps impressions at seven in total. The count only grows through recordImpression and is
        // only reset by clearPromoData.
        if (boostCount >= 7) {
            return;
        }

        // Uses the fixed fallback link to check that some activity can open a web link. If none
        // can, the review page could never be reached.
        Intent v = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/review/create-review?ie=UTF8&asin=B00GOJWQ08#"));
        if (ctx.getPackageManager().queryIntentActivities(v, 0).size() == 0) {
            return;
        }

        // With no country stored, a CheckCountryTask is started and nothing is shown; the promo
        // can appear on a later call once a country is stored.
        String country = getUserCountry(sp);
        if (TextUtils.isEmpty(country)) {
            new CheckCountryTask(ctx, gaTracker).requestLocation();
            return;
        }

        // Two-letter language of the device locale, such as "en", matched against
        // Config.languages.
        String langCode = ctx.getResources().getConfiguration().locale.getLanguage();
        if (!isPromoActive(ctx, sp, langCode)) {
            return;
        }

        // Before the first impression the last-show time is set to now, so the wait check below
        // has a base. With minDaysBefore 0, the first impression passes that check.
        if (boostCount == 0) {
            sp.edit().putLong("AMAZON_BOOST3_LAST_SHOW", System.currentTimeMillis()).apply();
        }

        long lastShow = getLastShow(sp);
        // Wait in days, by impression count: 0 before the first impression, 8 for counts 1 to 5,
        // and 30 for count 6. Counts of 7 and up returned earlier. Example: count 3 with the last
        // show 5 days ago gives 5 < 8, so nothing is shown.
        int minDaysBefore;
        if (boostCount == 0) {
            minDaysBefore = 0;
        } else if (boostCount < 6) {
            minDaysBefore = 8;
        } else {
            minDaysBefore = 30;
        }

        // The int times the long from TimeUnit is computed as a long. For example, 30 days is
        // 2,592,000,000 ms, which is more than an int can hold.
        if (System.currentTimeMillis() - lastShow < minDaysBefore * TimeUnit.DAYS.toMillis(1)) {
            // we have not waited enough
            XLog.e("Too little time has passed since last promo impression");
            return;
        }

        // Recorded before the event and the screen start, so the count and timestamp advance even
        // if starting the activity throws.
        recordImpression(sp);

        // Label is the stored country; the value is the impression count from before this
        // impression.
        HitBuilders.EventBuilder eb =
                GaEventBuilder.instance.buildEventBuilder("Promo", "amazon_review_request_3", country, boostCount);
        gaTracker.trackEvent(eb.build());

        ctx.startActivity(VisualizationInfoActivity.createIntent(ctx, R.layout.promo_request_slides));
    }

    private static boolean hasUserEmail(SharedPreferences sp) {
        return sp.contains("PROMO_USER_EMAIL");
    }

    /**
     * Returns true when the stored country has a Config, the UI language is one of its languages,
     * and its campaign end date is still ahead of today. When the SIM or network country differs
     * from the stored one, a research event is logged if the stored country is configured, and the
     * stored country is removed if the SIM country is configured. That removal makes the next
     * showReviewPromo call start a new lookup, but this call still goes on with the country it
     * already read.
     */
    private static boolean isPromoActive(Context ctx, SharedPreferences sp, String langCode) {
        String country = getUserCountry(sp);
        if (TextUtils.isEmpty(country)) {
            return false;
        }

        // track device and sim country differences and remove auto-location in case of promo
        String simCountry = detectSimCountry(ctx);
        // The comparison ignores case, although detectSimCountry already returns uppercase.
        if (simCountry != null && !simCountry.equalsIgnoreCase(country)) {
            if (countryConfigs.get(country) != null) {
                HitBuilders.EventBuilder eb =
                        GaEventBuilder.instance.buildEventBuilder("Research", "country-" + country, simCountry, null);
                GaTracker.Companion.getInstance().trackEvent(eb.build());
            }

            if (countryConfigs.get(simCountry) != null) {
                sp.edit().remove("PROMO_USER_COUNTRY").apply();
            }
        }

        Config conf = countryConfigs.get(country);
        if (conf == null) {
            XLog.d("promo disabled for country " + country);
            return false;
        }

        if (!conf.languages.contains(langCode)) {
            XLog.w("promo untranslated to " + langCode);
            return false;
        }

        GregorianCalendar now = new GregorianCalendar();
        try {
            // The end date is read through TagManagerUtils under the config's name. A null parse
            // result and a NumberFormatException both turn the promo off.
            String dateValue = TagManagerUtils.getValue(sp, conf.name);
            GregorianCalendar campaignEnd = DateTimeExtKt.parseDate(dateValue);
            if (campaignEnd == null) {
                return false;
            }
            if (!isBeforeDate(now, campaignEnd)) {
                XLog.w(conf.name + " ended at " + dateValue);
                return false;
            }
        } catch (NumberFormatException ex) {
            XLog.e("date parsing failed", ex);
            return false;
        }

        return true;
    }

    /**
     * Returns an uppercase two-letter code from the SIM, else from the network for non-CDMA
     * phones, else null. Codes of any other length are ignored.
     */
    private static String detectSimCountry(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }

        String iso = tm.getSimCountryIso();
        if (iso != null && iso.length() == 2) {
            return iso.toUpperCase(Locale.US);
        }

        // Device does not have a value for a country code of the registered operator
        // Try to get one from mobile network
        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            iso = tm.getNetworkCountryIso();
            if (iso != null && iso.length() == 2) {
                return iso.toUpperCase(Locale.US);
            }
        }

        return null;
    }

    public static String getUserCountry(SharedPreferences sp) {
        return sp.getString("PROMO_USER_COUNTRY", null);
    }

    public static int getTimesShown(SharedPreferences sp) {
        return sp.getInt("AMAZON_BOOST3_TIMES_SHOWN", 0);
    }

    private static long getLastShow(SharedPreferences sp) {
        // defaults to "now" when no impression time is stored
        return sp.getLong("AMAZON_BOOST3_LAST_SHOW", System.currentTimeMillis());
    }

    /**
     * Picks the review link for the stored country and the detected device variant. It falls back
     * to the fixed .com link when the country is missing, has no Config, or has no entry in that
     * variant's map.
     */
    public static String getReviewUrl(Context ctx) {
        String country = getUserCountry(SettingsUtils.Companion.getPreferences(ctx));
        if (TextUtils.isEmpty(country)) {
            return "https://www.amazon.com/review/create-review?ie=UTF8&asin=B00GOJWQ08#";
        }

        Config conf = countryConfigs.get(country);
        if (conf == null) {
            return "https://www.amazon.com/review/create-review?ie=UTF8&asin=B00GOJWQ08#";
        }

        int variant = DeeperModelUtils.detectModel(SettingsUtils.Companion.getDeviceModel(ctx));

        // An unknown variant yields an empty map and so the fallback link. "GB" becomes "UK" to
        // match the link maps; other codes are used as they are.
        String url = variantReviewLinks.get(variant, new HashMap<>()).get("GB".equals(country) ? "UK" : country);
        if (url == null) {
            return "https://www.amazon.com/review/create-review?ie=UTF8&asin=B00GOJWQ08#";
        }

        return url;
    }

    /**
     * Sets the last-show time to now and adds one to the stored count, both in a single apply.
     */
    private static void recordImpression(SharedPreferences sp) {
        sp.edit().putLong("AMAZON_BOOST3_LAST_SHOW", System.currentTimeMillis()).
                putInt("AMAZON_BOOST3_TIMES_SHOWN", getTimesShown(sp) + 1).apply();
    }


    /**
     * The country is uppercased with Locale.US so it matches the keys of countryConfigs.
     * ownerCountryCode must not be null.
     */
    public static void saveUserLocation(SharedPreferences sp, String ownerCountryCode, String ownerCityName, float latitude, float longitude) {
        sp.edit()
                .putString("PROMO_USER_COUNTRY", ownerCountryCode.toUpperCase(Locale.US))
                .putFloat("PROMO_USER_LATITUDE", latitude)
                .putFloat("PROMO_USER_LONGITUDE", longitude)
                .putString("PROMO_USER_CITY", ownerCityName)
                .apply();
    }

    public static void markEngaged(SharedPreferences sp) {
        sp.edit().putLong("AMAZON_BOOST3_ENGAGED", System.currentTimeMillis()).apply();
    }

    /**
     * Stores the email with status 1 and gift type "2", then starts the upload. Status 3 is
     * written only after a successful upload.
     */
    public static void saveEmail(Context ctx, String email) {
        SharedPreferences sp = SettingsUtils.Companion.getPreferences(ctx);
        sp.edit().putString("PROMO_USER_EMAIL", email).
                putInt("PROMO_EMAIL_STATUS", 1).
                putString("PROMO_GIFT_TYPE", "2").
                apply();
        new ReportEmailAddressTask(ctx).execute();
    }

    /**
     * Restarts the upload only when the status is neither 0 (never set) nor 3 (sent) and a country
     * is stored. In those two skip cases, it only makes sure a gift type is stored.
     */
    public static void reportPendingEmail(Context ctx) {
        SharedPreferences sp = SettingsUtils.Companion.getPreferences(ctx);
        int status = sp.getInt("PROMO_EMAIL_STATUS", 0);
        if (status == 0 || status == 3) {
            if (!sp.contains("PROMO_GIFT_TYPE")) {
                sp.edit().putString("PROMO_GIFT_TYPE", "2").apply();
            }
            return;
        }

        String country = getUserCountry(sp);
        if (TextUtils.isEmpty(country)) {
            return;
        }

        new ReportEmailAddressTask(ctx).execute();
    }

    /**
     * Any unknown code gives 0, the same index as "en". langCode must not be null.
     */
    public static int getLanguageIndex(String langCode) {
        if (langCode.equals("en")) {
            return 0;
        } else if (langCode.equals("de")) {
            return 1;
        } else if (langCode.equals("fr")) {
            return 2;
        } else if (langCode.equals("it")) {
            return 3;
        } else if (langCode.equals("ja")) {
            return 4;
        } else if (langCode.equals("es")) {
            return 5;
        } else if (langCode.equals("zh")) {
            return 6;
        } else {
            return 0;
        }
    }

    /**
     * Index sent with the email upload. Any other code gives 0, and the upload then leaves out the
     * country field. Uses "GB", the same code that countryConfigs uses.
     */
    private static int getCountryIndex(String country) {
        if (country.equals("GB")) {
            return 1;
        } else if (country.equals("US")) {
            return 2;
        } else if (country.equals("JP")) {
            return 3;
        } else if (country.equals("DE")) {
            return 4;
        } else if (country.equals("CN")) {
            return 5;
        } else if (country.equals("CA")) {
            return 6;
        } else if (country.equals("IT")) {
            return 7;
        } else if (country.equals("FR")) {
            return 8;
        } else if (country.equals("ES")) {
            return 9;
        } else {
            return 0;
        }
    }

    /**
     * Removes the listed promo keys. showReviewPromo then starts over with an impression count of
     * 0, no country and no email, and the email status reads as 0.
     */
    public static void clearPromoData(SharedPreferences sp) {
        sp.edit().
                remove("AMAZON_BOOST3_TIMES_SHOWN").
                remove("AMAZON_BOOST3_LAST_SHOW").
                remove("AMAZON_BOOST3_ENGAGED").
                remove("PROMO_USER_COUNTRY").
                remove("PROMO_USER_LATITUDE").
                remove("PROMO_USER_LONGITUDE").
                remove("PROMO_USER_CITY").
                remove("PROMO_USER_EMAIL").
                remove("PROMO_LAST_SHOW").
                remove("PROMO_EMAIL_STATUS").
                remove("PROMO_GIFT_TYPE").
                remove("has_deeper").
                apply();
    }

    /**
     * Background email upload. It first gets an access token by posting an empty JSON object to
     * the token URL, then posts the email form with that token, and sets status 3 on success. Any
     * JSON, network or HTTP failure is logged and leaves the status unchanged, so
     * reportPendingEmail can start the upload again.
     */
    private static class ReportEmailAddressTask extends AsyncDelegate {
        private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");
        private Context ctx;

        ReportEmailAddressTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected void runInBackground() throws InterruptedException {
            SharedPreferences sp = SettingsUtils.Companion.getPreferences(ctx);
            int status = sp.getInt("PROMO_EMAIL_STATUS", 0);
            // Status 3 means already sent, so a task run after a successful upload does nothing.
            if (status == 3) {
                return;
            }

            // A missing email is sent as the literal "Lost" instead of stopping the upload.
            String email = sp.getString("PROMO_USER_EMAIL", "Lost");
            String userCountry = getUserCountry(sp);
            int countryId = userCountry == null ? 0 : getCountryIndex(userCountry);

            HitBuilders.EventBuilder eb =
                    GaEventBuilder.instance.buildEventBuilder("Research", "collect_email", email, null);
            GaTracker.Companion.getInstance().trackEvent(eb.build());

            String bodyString;

            try {
                JSONObject gift = new JSONObject();
                gift.put("101262273", email);
                gift.put("101262514", 2); // giftcardtype
                // The country field is added only for a known country index.
                if (countryId > 0) {
                    gift.put("101268226", countryId); // countryid
                }
                gift.put("101262515", 1);
                JSONObject appField = new JSONObject();
                // The form values are nested under a "fields" key.
                appField.put("fields", gift);
                bodyString = appField.toString();
            } catch (JSONException ex) {
                Crashlytics.logException(ex);
                return;
            }

            OkHttpClient client = new OkHttpClient();
            Request authRequest = new Request.Builder()
                    .url(NetworkUrls.INSTANCE.getOutsideUrl(ctx, ctx.getString(R.string.token_url)))
                    .post(RequestBody.create(JSON_MEDIA_TYPE, "{}"))
                    .build();

            String token;
            try {
                Response authResponse = client.newCall(authRequest).execute();
                // A non-success reply becomes an IOException so that the catch below logs it. The
                // code and message come from the status line, which is still readable after close.
                if (!authResponse.isSuccessful()) {
                    authResponse.close();
                    throw new IOException("Authorization failed " + authResponse.code() + ": " + authResponse.message());
                }

                // The body must be JSON with an access_token string; otherwise a JSONException
                // ends the upload.
                token = new JSONObject(authResponse.body().string()).getString("access_token");
            } catch (IOException ex) {
                XLog.e("Request failed", ex);
                Crashlytics.logException(ex);
                return;
            } catch (JSONException ex) {
                XLog.e("Parsing failed", ex);
                Crashlytics.logException(ex);
                return;
            }


            Request submitRequest = new Request.Builder()
                    .url(NetworkUrls.INSTANCE.getOutsideUrl(ctx, "https://api.podio.com/item/app/PODIO_APP_ID/"))
                    .header("Authorization", "OAuth2 " + token)
                    .header("Accept", "application/json")
                    .post(RequestBody.create(JSON_MEDIA_TYPE, bodyString))
                    .build();

            try {
                Response submitResponse = client.newCall(submitRequest).execute();
                // The body is read before the success check so that the error text can go into the
                // exception message.
                String responseString = submitResponse.body().string();
                if (!submitResponse.isSuccessful()) {
                    throw new IOException("Submission failed " + submitResponse.code() + ": " + responseString);
                }

                // Only a successful submit marks the email as sent.
                sp.edit().putInt("PROMO_EMAIL_STATUS", 3).apply();
            } catch (IOException ex) {
                XLog.e("Submission failed", ex);
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Per-country settings: the key of the campaign end date and an unmodifiable list of the UI
     * languages the promo is shown in.
     */
    static class Config {
        final String name;
        final List<String> languages;

        Config(String name, String lang) {
            this.name = name;
            languages = Collections.singletonList(lang);
        }

        Config(String name, String lang1, String lang2) {
            this.name = name;
            languages = Collections.unmodifiableList(Arrays.asList(lang1, lang2));
        }
    }
}
