/*
 * Uploads recorded trips to a remote service as JSON and writes each trip's sync state back
 * through the trip content provider. doInBackground gates a run on a one-hour throttle and a Wi-Fi
 * connection, and skips both checks when forced. It then walks unsynced trips newest first and
 * hands each row to updateTripSync. updateTripSync reuses a payload already stored on the row or
 * builds one with buildPayload from the trip's measurements. It posts the payload over TLS through
 * a context that trusts one embedded certificate, then writes sync 3 on success or when nothing
 * can be sent, or sync 0 with the payload kept for a later run.
 */
package com.lanreren.deeper.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.BaseColumns;

import com.crashlytics.android.Crashlytics;
import com.lanreren.util.AsyncDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.beldelix.utilities.deeper.SettingsUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartDataUploader extends AsyncDelegate
{
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");
    /**
     * Column order fixes the cursor indexes read in doInBackground: 0 is the id, 2 the stored
     * payload, 3 the title, 4 the start, 5 to 7 the device fields and 8 the state; index 1 is
     * selected but never read.
     */
    public static final String[] PROJECTION = new String[] {
            BaseColumns._ID,
            "sync",
            "sync_data",
            "title",
            "start",
            "deeper_fw",
            "deeper_hw",
            "deeper_id",
            "state",
    };

    /**
     * Shared by every formatTimestamp call; the Z pattern writes offsets like +0300, which
     * formatTimestamp turns into +03:00.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    /**
     * Each format call fills in the begin and end index of the time zone text, and formatTimestamp
     * uses them to place the colon.
     */
    private static final FieldPosition FIELD_POSITION = new FieldPosition(DateFormat.Field.TIME_ZONE);

    private Application application;
    /**
     * When true, the run ignores the one-hour throttle and the Wi-Fi requirement, and
     * onPostExecute starts a TripDataEraser afterwards.
     */
    private boolean force;
    /**
     * Created on the first upload and reused for the rest of the run's trips.
     */
    private OkHttpClient client;

    public ChartDataUploader(Application application, boolean force)
    {
        this.application = application;
        this.force = force;
    }

    @Override
    protected void doInBackground()
    {
        final SharedPreferences settings = SettingsUtils.getPreferences(application);
        final long now = System.currentTimeMillis();
        // A missing last_upload defaults to 24 hours ago, so a first run passes. Otherwise an
        // unforced run stops when the last upload was under an hour ago: 1800000 ms elapsed
        // returns here, while 3600000 ms goes on.
        if (!force && now - settings.getLong("last_upload", now - 24 * 3600 * 1000) < 3600 * 1000) {
            return;
        }

        // Looks for any connected Wi-Fi network. Only that state allows the HTTP upload later; a
        // forced run without Wi-Fi still builds and stores payloads.
        final ConnectivityManager manager = (ConnectivityManager)application.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean onWifi = false;
        for (NetworkInfo networkInfo: manager.getAllNetworkInfo()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                onWifi = true;
                break;
            }
        }

        if (!onWifi && !force) {
            return;
        }

        // Selects trips whose state is not 1 and whose sync is not 3, newest id first, so a trip
        // once marked sync 3 is never picked up again.
        Cursor cursor = application.getContentResolver().query(TripContentProvider.tripDataUri, PROJECTION, "state <> 1 AND start <> 1436355892789 AND (sync <> 3 OR sync IS NULL )", null, "_id DESC");
        if (cursor != null) {
            try {
                // Cleared on the first row, so the state check applies to that row alone and later
                // rows skip it.
                boolean skipCurrent = true;
                String appUserId = null;
                if (cursor.moveToFirst()) {
                    do {
                        // the newest trip is skipped while its state is below 2
                        if (skipCurrent) {
                            skipCurrent = false;
                            if (cursor.getInt(8) < 2) {
                                continue;
                            }
                        }
                        // The user id is fetched once, on the first row that is processed, and
                        // reused for all later rows.
                        if (appUserId == null) {
                            appUserId = SettingsUtils.getUserId(application);
                        }
                        if (onWifi) {
                            // The throttle stamp is written before the upload, once per processed
                            // row, so a failed upload still starts a new one-hour wait.
                            settings.edit().putLong("last_upload", now).apply();
                        }
                        // Passing onWifi as canUpload means a forced run off Wi-Fi only builds and
                        // stores payloads without sending them.
                        updateTripSync(
                                onWifi,
                                cursor.getLong(0),
                                cursor.getString(2),
                                appUserId,
                                cursor.getString(3),
                                cursor.getLong(4),
                                cursor.getString(5),
                                cursor.getString(6),
                                cursor.getString(7));
                    } while (cursor.moveToNext());
                }
            }
            catch (IOException e) {
                // The only IOException that escapes updateTripSync comes from buildPayload's
                // failed measurement query. It ends the loop and leaves the remaining trips for a
                // later run.
                Crashlytics.logException(e);
            }
            finally {
                cursor.close();
            }
        }
    }

    /**
     * After a forced run, whether or not anything was uploaded, starts a TripDataEraser for the
     * application.
     */
    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        if (force) {
            new TripDataEraser(application, null).runIsolated();
        }
    }

    /**
     * Decides and stores one trip's sync outcome. It writes sync 3 with the payload cleared when a
     * device field is missing, when no payload can be built, or when the upload succeeds. It
     * writes sync 0 with the payload when the payload was just built but not sent. It leaves the
     * row unchanged when a payload that was already stored fails to send again.
     */
    private void updateTripSync(boolean canUpload, long tripId, String syncData, String appUserId, String title, long timestamp, String fwVersion, String hwVersion, String deviceId)
    throws IOException
    {
        // Records whether the payload is built in this call, which decides below whether a failed
        // send is stored.
        boolean builtSyncData = syncData == null;
        // Any missing device field marks the trip as done without sending, even if a payload was
        // stored earlier.
        if (fwVersion == null || hwVersion == null || deviceId == null) {
            syncData = null;
        }
        else if (syncData == null) {
            // May still be null when the trip has no measurements or JSON building fails.
            syncData = buildPayload(tripId, appUserId, title, timestamp, fwVersion, hwVersion, deviceId);
        }

        ContentValues cv = new ContentValues();
        if (syncData == null) {
            cv.put("sync", 3);
            cv.put("sync_data", (String)null);
        }
        else {
            boolean uploaded = false;
            if (canUpload) {
                if (client == null) {
                    client = new OkHttpClient();
                }
                // The TLS socket factory is rebuilt from the embedded certificate before each
                // trip's upload; if that fails, the client keeps the factory it already had.
                configureSslSocketFactory();

                final Request request = new Request.Builder()
                        .url(getServerUrl() + "/bathi/rest/bathi/save")
                        .post(RequestBody.create(JSON_MEDIA_TYPE, syncData))
                        .build();
                try {
                    final Response response = client.newCall(request).execute();
                    // A non-2xx response is turned into an IOException so it is logged like a
                    // network error; either way uploaded stays false.
                    uploaded = response.isSuccessful();
                    response.body().close();
                    if (!uploaded) {
                        throw new IOException("Upload failed " + response.code() + ": " + response.message());
                    }
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }
            }

            if (uploaded) {
                cv.put("sync", 3);
                cv.put("sync_data", (String)null);
            }
            else if (builtSyncData) {
                cv.put("sync", 0);
                cv.put("sync_data", syncData);
            }
            else {
                // The stored payload failed again, so the row is left as it is and retried on the
                // next run.
                return;
            }
        }

        application.getContentResolver().update(TripContentProvider.buildTripUri(tripId), cv, null, null);
    }

    /**
     * Formats a millisecond time as ISO 8601 text with a colon inside the offset, turning +0300
     * into +03:00.
     */
    private static String formatTimestamp(long ms)
    {
        final Date date = new Date(ms);
        final StringBuffer sb = new StringBuffer();
        DATE_FORMAT.format(date, sb, FIELD_POSITION);

        // The colon goes two characters before the end of the offset. For +0300 ending at index
        // 28, it is inserted at 26, giving +03:00. The insert is skipped unless the offset text is
        // longer than two characters.
        int insertionPoint = FIELD_POSITION.getEndIndex() - 2;
        if (insertionPoint > FIELD_POSITION.getBeginIndex()) {
            sb.insert(insertionPoint, ':');
        }
        return sb.toString();
    }

    /**
     * Reads the trip's measurement rows into two parallel point lists and encodes both as Google
     * polylines in a JSON object. It returns null when there are no rows or JSON building fails,
     * and throws IOException when the query returns no cursor.
     */
    private String buildPayload(long tripId, String appUserId, String title, long timestamp, String fwVersion, String hwVersion, String deviceId)
    throws IOException
    {
        final ArrayList<LatLng> coordinates = new ArrayList<>(), attributes = new ArrayList<>();
        final Uri uri = TripContentProvider.buildTripUri(tripId).buildUpon().appendPath("measurements").build();
        final Cursor cursor = application.getContentResolver().query(uri, null, null, null, null);
        String data;
        if (cursor == null) {
            throw new IOException("data query failed");
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Columns are read by position, so the measurements query must return
                    // latitude, longitude, depth, id, weed and fish in that order.
                    final double latitude = cursor.getDouble(0);
                    final double longitude = cursor.getDouble(1);
                    final float depth = cursor.getFloat(2);
                    final byte id = (byte)cursor.getInt(3);
                    final float weed = cursor.isNull(4) ? Float.NaN : cursor.getFloat(4);
                    final boolean fish = cursor.getInt(5) != 0;

                    coordinates.add(new LatLng(latitude, longitude));
                    // Packs weed and fish into one number. No weed reading gives 2, or -2 with
                    // fish; weed 0 gives 0, or 1 with fish. Any other weed is scaled by 0.001 and
                    // negated with fish, so weed 250 with fish gives -0.25.
                    double intensity = Float.isNaN(weed) ? (fish ? -2 : 2) : weed == 0f ? (fish ? 1 : 0) : fish ? (weed * -0.001) : (weed * 0.001);
                    // Uses LatLng as a plain pair of depth and intensity. Depth is scaled by 0.001
                    // and is positive only when id is 2, so depth 5.5 gives 0.0055 or -0.0055.
                    // Polyline encoding keeps five decimals, so depth survives to 0.01 units.
                    attributes.add(new LatLng(id == 2 ? 0.001 * depth : -0.001 * depth, intensity));
                } while (cursor.moveToNext());
            }
        }
        finally {
            cursor.close();
        }

        // A trip with no measurements yields null, which updateTripSync treats as nothing to send
        // and marks sync 3.
        if (coordinates.size() == 0) {
            data = null;
        }
        else try {
            final JSONObject q = new JSONObject();
            q.put("format_version", 1);
            q.put("title", title == null ? "" : title);
            q.put("timestamp", formatTimestamp(timestamp));
            q.put("coordinates", PolyUtil.encode(coordinates));
            q.put("attributes", PolyUtil.encode(attributes));
            q.put("client_os", "Android");
            q.put("user_id", appUserId);
            q.put("deeper_fw", fwVersion);
            q.put("deeper_hw", hwVersion);
            q.put("deeper_mcu_id", deviceId);
            data = q.toString();
        }
        catch (JSONException e) {
            Crashlytics.logException(e);
            data = null;
        }
        return data;
    }

    /**
     * Base address for uploads; it is protected so a subclass can point the uploader at another
     * server.
     */
    protected String getServerUrl()
    {
        return "https://webapps.fishfinder.example:8443";
    }

    /**
     * Installs a socket factory from createSslContext on the client; failures are only printed.
     */
    private void configureSslSocketFactory() {
        try {
            SSLContext context = createSslContext();
            client.setSslSocketFactory(context.getSocketFactory());
        } catch (CertificateException | IOException | KeyStoreException | KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a TLS context whose trust managers come from a key store holding only the embedded
     * certificate, so server chains are checked against that one entry instead of the system
     * store.
     */
    private SSLContext createSslContext() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        String cert = "-----BEGIN CERTIFICATE-----\nMIIGPzCCBSegAwIBAgIHBpHG2raI7TANBgkqhkiG9w0BAQsFADCBjDELMAkGA1UE\nBhMCSUwxFjAUBgNVBAoTDVN0YXJ0Q29tIEx0ZC4xKzApBgNVBAsTIlNlY3VyZSBE\naWdpdGFsIENlcnRpZmljYXRlIFNpZ25pbmcxODA2BgNVBAMTL1N0YXJ0Q29tIENs\nYXNzIDEgUHJpbWFyeSBJbnRlcm1lZGlhdGUgU2VydmVyIENBMB4XDTE1MTEwOTA5\nMDExOFoXDTE2MTEwODE1NDE0NVowTjELMAkGA1UEBhMCTFQxGjAYBgNVBAMTEXdl\nYmFwcHMuZGVlcGVyLmV1MSMwIQYJKoZIhvcNAQkBFhRob3N0bWFzdGVyQGRlZXBl\nci5ldTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMZ54yg+zlWcqegS\ncwhh4uVN9ApIOf8ZHTsxSyfh8DgZYR2YgJ1mmoD+2I/27E3gATvBTMevn1yt+eMK\n/nY8MgGsSLjxDiOOrYqHFrdS+i67OCnZDu3lXbkSjUK+C7IhKovH6ArxJv39Xepw\nAQeg/oJ+Ch8YV/gUptWWuQoCSWm8N3UlSvkl0VzgO9pMWMYIfeUp4tirFX56+6zo\nhn73TTamq+MS0gqmSsQd/nYAzd7YzEBU7HncnwtqEOaybgftnqib/krq2tznWlkh\nrApkldpGf206D4n70h+Wgq1IYjflKRmwwHMci50PruCV4EFenOvbVaf/rfcnl+J4\ndXmhYV8CAwEAAaOCAuEwggLdMAkGA1UdEwQCMAAwCwYDVR0PBAQDAgOoMBMGA1Ud\nJQQMMAoGCCsGAQUFBwMBMB0GA1UdDgQWBBT8cQvzjDeYD9C9LbevGz6LJEpTXDAf\nBgNVHSMEGDAWgBTrQjTQmLCrn/Qbawj3zGQu7w4sRTAnBgNVHREEIDAeghF3ZWJh\ncHBzLmRlZXBlci5ldYIJZGVlcGVyLmV1MIIBVgYDVR0gBIIBTTCCAUkwCAYGZ4EM\nAQIBMIIBOwYLKwYBBAGBtTcBAgMwggEqMC4GCCsGAQUFBwIBFiJodHRwOi8vd3d3\nLnN0YXJ0c3NsLmNvbS9wb2xpY3kucGRmMIH3BggrBgEFBQcCAjCB6jAnFiBTdGFy\ndENvbSBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTADAgEBGoG+VGhpcyBjZXJ0aWZp\nY2F0ZSB3YXMgaXNzdWVkIGFjY29yZGluZyB0byB0aGUgQ2xhc3MgMSBWYWxpZGF0\naW9uIHJlcXVpcmVtZW50cyBvZiB0aGUgU3RhcnRDb20gQ0EgcG9saWN5LCByZWxp\nYW5jZSBvbmx5IGZvciB0aGUgaW50ZW5kZWQgcHVycG9zZSBpbiBjb21wbGlhbmNl\nIG9mIHRoZSByZWx5aW5nIHBhcnR5IG9ibGlnYXRpb25zLjA1BgNVHR8ELjAsMCqg\nKKAmhiRodHRwOi8vY3JsLnN0YXJ0c3NsLmNvbS9jcnQxLWNybC5jcmwwgY4GCCsG\nAQUFBwEBBIGBMH8wOQYIKwYBBQUHMAGGLWh0dHA6Ly9vY3NwLnN0YXJ0c3NsLmNv\nbS9zdWIvY2xhc3MxL3NlcnZlci9jYTBCBggrBgEFBQcwAoY2aHR0cDovL2FpYS5z\ndGFydHNzbC5jb20vY2VydHMvc3ViLmNsYXNzMS5zZXJ2ZXIuY2EuY3J0MCMGA1Ud\nEgQcMBqGGGh0dHA6Ly93d3cuc3RhcnRzc2wuY29tLzANBgkqhkiG9w0BAQsFAAOC\nAQEAUJz7D6V8LhAAcZzCfMyPJBGyaOTif+u02eJtyg2wqVJu5GBf+to4iYmeXie3\n+fzdIz+KFZ9bNs24OqTu/ifBdoGGTfjIlYJT/lG8tvscYJ6hToeZpgt9vgMoRnlH\nSP2Fn/xPTg0Uuds3P2+xx+x2RNQRUyRTv1rWwemJN2/c5LYeUjDoqql8xIEcYOLN\nLM4MwmreVcQH1kN5Ye3tkRoTXV/T7mVNvU+2/gb6jef/8U/LpMfVbLKOKsH8rEcW\nFmttE9pC+Ks/VrLbAa0jxgmB56MD3WuzNBkfPca552gYSMUyjaWAPp4FCEcn5LCn\n0dxxwv9nkjc+eUZ4/lKJbiq1Bw==\n-----END CERTIFICATE-----";
        InputStream caInput = new ByteArrayInputStream(cert.getBytes());
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }

        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null creates an empty in-memory store, which is needed before an entry can
        // be set.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }
}
