/*
 * Reports the stored e-mail address in the background: it builds a JSON payload from the address
 * and country index, obtains an access token from the authorization URL, then posts the payload
 * with that token. Only a successful submission sets status 3; every failure is logged to
 * Crashlytics and leaves the status unchanged, so a later reportEmailIfNeeded call can start the
 * task again.
 */
package com.beldelix.utilities.deeper;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.lanreren.util.AsyncDelegate;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that gathers user's promo information, and submits it to the server
 */
class Promo$ReportEmailAddressTask extends AsyncDelegate {
	private static final MediaType JSON = MediaType.parse("application/json");

	public Promo$ReportEmailAddressTask(Context context) { this.context = context; }

	private Context context;

	@Override protected void doInBackground() {
		SharedPreferences settings = SettingsUtils.getSettings(context);
		// Checked again here because a task may start after another run has already completed the
		// report.
		if (settings.getInt(Promo.PROMO_EMAIL_STATUS, 0) == 3) return; // Was already reported
		// With no stored address the literal "Lost" is sent instead.
		String email = settings.getString(Promo.PROMO_USER_EMAIL, "Lost");
		String country = Promo.getUserCountry(settings);
		int countryIndex = country == null ? 0 : Promo.countryIndex(country);

		EasyTracker.getInstance(context).send(MapBuilder.createEvent("Research", "collect_email", email, null).build());

		OkHttpClient client = new OkHttpClient();
		String content;
		try {
			JSONObject fields = new JSONObject();
			fields.put("101262273", email); // E-mail
			fields.put("101262514", 2);
			// The country field is left out for index 0, meaning no stored country or an unlisted
			// one.
			if (countryIndex > 0) fields.put("101268226", countryIndex); // Country index
			fields.put("101262515", 1);

			JSONObject top = new JSONObject();
			top.put("fields", fields);

			content = top.toString();
		} catch (JSONException e) {
			Crashlytics.logException(e); return;
		}

		Request request = new Request.Builder()
				.url(context.getString(R.string.promo_auth_url))
				.post(RequestBody.create(JSON, "{}"))
				.build();

		String token;
		try {
			Response response = client.newCall(request).execute();
			if (!response.isSuccessful()) {
				response.body().close();
				throw new IOException("Authorization failed " + response.code() + ": " + response.message());
			}
			// A non-successful status or a body without access_token ends the task with nothing
			// stored.
			token = new JSONObject(response.body().string()).getString("access_token");
		} catch (IOException e) {
			Crashlytics.logException(e); return;
		} catch (JSONException e) {
			Crashlytics.logException(e); return;
		}

		Request dataRequest = new Request.Builder()
				.url("https://api.podio.com/item/app/PODIO_APP_ID/")
				.header("Authorization", "OAuth2 " + token)
				.header("Accept", "application/json")
				.post(RequestBody.create(JSON, content))
				.build();

		try {
			Response response = client.newCall(dataRequest).execute();
			String responseText = response.body().string();
			if (!response.isSuccessful())
				throw new IOException("Submission failed " + response.code() + ": " + responseText);
			// Status 3 is written only after a successful response, which makes later
			// reportEmailIfNeeded and doInBackground calls skip the report.
			settings.edit().putInt(Promo.PROMO_EMAIL_STATUS, 3).apply();
		} catch (IOException e) {
			Crashlytics.logException(e);
		}
	}
}
