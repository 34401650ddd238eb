package eu.eldenia.app.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.couchbase.lite.CouchbaseLiteException;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.lanreren.deeper.R;

import eu.eldenia.app.ui.activity.GoogleImportExportActivity;
import eu.eldenia.data.couchbase.DeeperCouchbase;
import eu.eldenia.data.couchbase.document.DocGeneral;
import eu.eldenia.data.preferencies.NetworkUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs up the Couchbase documents (sessions, notes, places) to the Google Drive app folder of the chosen account,
 * one file per device (action 2, export), and restores them from such a file (action 1, import), through Drive's
 * REST API with the account's OAuth token from Play services.
 */
public class GoogleDriveSyncTask extends AsyncTask<Void, Void, Void> {
    private static final String FILES = "https://www.googleapis.com/drive/v3/files";
    private static final String UPLOAD = "https://www.googleapis.com/upload/drive/v3/files";
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    private final DeeperCouchbase couchbase;
    private final GoogleImportExportActivity activity;
    private final String account;
    private final String scope;
    private final int requestCode;
    private final int action;
    private final int item;
    private final boolean override;
    private final OkHttpClient client = new OkHttpClient();

    // what the screen is asked next, once the work is done
    private Intent consent;
    private String[] backups;
    private boolean exists;

    public GoogleDriveSyncTask(DeeperCouchbase couchbase, GoogleImportExportActivity activity, String account, String scope,
                               int requestCode, int action) {
        this(couchbase, activity, account, scope, requestCode, action, -1);
    }

    public GoogleDriveSyncTask(DeeperCouchbase couchbase, GoogleImportExportActivity activity, String account, String scope,
                               int requestCode, int action, int item) {
        this(couchbase, activity, account, scope, requestCode, action, item, false);
    }

    public GoogleDriveSyncTask(DeeperCouchbase couchbase, GoogleImportExportActivity activity, String account, String scope,
                               int requestCode, int action, int item, boolean override) {
        this.couchbase = couchbase;
        this.activity = activity;
        this.account = account;
        this.scope = scope;
        this.requestCode = requestCode;
        this.action = action;
        this.item = item;
        this.override = override;
    }

    @Override
    protected void onPreExecute() {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String token = GoogleAuthUtil.getToken(activity, account, scope);
            JSONArray files = new JSONObject(new String(call(token, new Request.Builder()
                    .url(url(FILES + "?spaces=appDataFolder&fields=files(id,name)"))), "UTF-8")).getJSONArray("files");
            if (action == 2) {
                exportTo(token, files);
            } else {
                importFrom(token, files);
            }
        } catch (GooglePlayServicesAvailabilityException e) {
            activity.showPlayServicesError(e.getConnectionStatusCode());
        } catch (UserRecoverableAuthException e) {
            consent = e.getIntent();
        } catch (GoogleAuthException | IOException | JSONException | CouchbaseLiteException e) {
            Crashlytics.logException(e);
            activity.showMessageAsync(R.string.error);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.progressBar.setVisibility(View.GONE);
        if (consent != null) {
            activity.startActivityForResult(consent, requestCode);
        } else if (backups != null) {
            activity.showAccountChooser(backups);
        } else if (exists) {
            activity.confirmOverride();
        }
    }

    private void exportTo(String token, JSONArray files) throws IOException, JSONException {
        String name = Build.MANUFACTURER + " " + Build.MODEL;
        String id = null;
        for (int i = 0; i < files.length(); i++) {
            if (name.equals(files.getJSONObject(i).getString("name"))) id = files.getJSONObject(i).getString("id");
        }
        if (id != null && !override) {
            exists = true;
            return;
        }
        List<DocGeneral> docs = new ArrayList<>(couchbase.getAllSessions());
        docs.addAll(couchbase.getAllNotes());
        docs.addAll(couchbase.getAllPois());
        List<Map<String, Object>> backup = new ArrayList<>();
        for (DocGeneral doc : docs) {
            backup.add(couchbase.getDocument(doc.getId()).getProperties());
        }
        RequestBody content = RequestBody.create(JSON, new ObjectMapper().writeValueAsBytes(backup));
        if (id == null) {
            JSONObject metadata = new JSONObject().put("name", name).put("parents", new JSONArray().put("appDataFolder"));
            call(token, new Request.Builder().url(url(UPLOAD + "?uploadType=multipart")).post(new MultipartBody.Builder()
                    .setType(MediaType.parse("multipart/related"))
                    .addPart(RequestBody.create(JSON, metadata.toString())).addPart(content).build()));
        } else {
            call(token, new Request.Builder().url(url(UPLOAD + "/" + id + "?uploadType=media")).patch(content));
        }
        activity.showMessageAsync(R.string.backup_saved);
    }

    @SuppressWarnings("unchecked")
    private void importFrom(String token, JSONArray files) throws IOException, JSONException, CouchbaseLiteException {
        if (files.length() == 0) {
            activity.showMessageAsync(R.string.no_backup);
            return;
        }
        if (item < 0 && files.length() > 1) {
            backups = new String[files.length()];
            for (int i = 0; i < files.length(); i++) backups[i] = files.getJSONObject(i).getString("name");
            return;
        }
        String id = files.getJSONObject(Math.max(item, 0)).getString("id");
        List<Map<String, Object>> backup = new ObjectMapper().readValue(
                call(token, new Request.Builder().url(url(FILES + "/" + id + "?alt=media"))), List.class);
        for (Map<String, Object> properties : backup) {
            couchbase.getDocument((String) properties.get("_id")).update(revision -> {
                revision.setUserProperties(properties);
                return true;
            });
        }
        activity.showMessageAsync(R.string.backup_restored);
    }

    private String url(String url) {
        return NetworkUrls.INSTANCE.getOutsideUrl(activity, url);
    }

    private byte[] call(String token, Request.Builder request) throws IOException {
        try (Response response = client.newCall(request.header("Authorization", "Bearer " + token).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Drive answered " + response.code());
            }
            return response.body().bytes();
        }
    }
}
