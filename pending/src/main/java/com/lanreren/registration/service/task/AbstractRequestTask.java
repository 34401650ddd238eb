/*
 * Sends one JSON POST to a backend path and turns the outcome into a single listener callback. A
 * subclass supplies the path through the constructor, the body through getRequestBody and the
 * parse target through getResponseClass. doInBackground builds the body, posts it over a client
 * that trusts only an embedded certificate, and parses the reply with Gson. Any failure along the
 * way is recorded in failureCause instead of being thrown. onPostExecute then checks failureCause,
 * the parsed object and its errorCode, in that order, to choose onFailed or onSucceed.
 */
package com.lanreren.registration.service.task;

import android.os.AsyncTask;

import com.lanreren.registration.entity.AbstractResponse;
import com.lanreren.registration.service.FailureCause;
import com.lanreren.registration.service.listener.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public abstract class AbstractRequestTask<TaskResponse extends AbstractResponse> extends AsyncTask<Object, Void, TaskResponse> {

    private static final String TAG = AbstractRequestTask.class.getSimpleName();

    /**
     * Content type of every request body; OkHttp encodes the string body with the charset named
     * here.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Public so subclasses serialize their request objects with the same Gson instance that parses
     * the replies.
     */
    public final Gson gson = new Gson();

    private final String url;
    /**
     * Gets one of its two callbacks from onPostExecute.
     */
    private final ResponseListener responseListener;
    /**
     * One client per task; httpPost replaces its socket factory before sending.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * IGNORE means no failure seen yet. doInBackground and httpPost write it on the worker thread,
     * and onPostExecute reads it on the main thread; AsyncTask makes those writes visible there.
     * An AsyncTask instance runs only once, so the field is never reset.
     */
    private FailureCause failureCause = FailureCause.IGNORE;

    /**
     * The path is appended to getHost(), so "/app/rest/user/login" becomes the host followed by
     * that path. getHost runs during superclass construction, so an override cannot rely on
     * subclass fields, which are still unset. Connect, read and write timeouts are each 60
     * seconds.
     */
    public AbstractRequestTask(ResponseListener responseListener, String method) {
        this.responseListener = responseListener;
        this.url = getHost() + method;
        httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
        httpClient.setReadTimeout(60, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(60, TimeUnit.SECONDS);
    }

    @Override
    protected TaskResponse doInBackground(Object... params) {
        String requestBody = getRequestBody();
        String answer = httpPost(url, requestBody);
        // httpPost has already recorded a timeout or network cause.
        if (answer == null) return null;
        try {
            return gson.fromJson(answer, getResponseClass());
        } catch (IllegalStateException | JsonSyntaxException e) {
            e.printStackTrace();
            failureCause = FailureCause.ERROR_PARSING;
        } catch (Exception e) {
            e.printStackTrace();
            failureCause = FailureCause.ERROR_PARSING;
        }
        return null;
    }

    @Override
    protected void onPostExecute(TaskResponse response) {
        if (failureCause != FailureCause.IGNORE) {
            responseListener.onFailed(failureCause);
        } else if (response == null) {
            responseListener.onFailed(FailureCause.ERROR_NETWORK_NOT_AVAILABLE);
        } else if (response.errorCode != null && !response.errorCode.equals("0")) {
            responseListener.onFailed(getResponseStatusByCode(response.errorCode));
        } else {
            responseListener.onSucceed(response);
        }
    }

    /**
     * Runs a blocking call, so it must stay off the main thread. Any HTTP status that still
     * returns a body yields that text, which is parsed like any other reply.
     */
    private String httpPost(String url, String requestBody) {
        // The pinned socket factory is installed on every call, before the request is built.
        setSslCertificate();
        RequestBody body = RequestBody.create(JSON, requestBody);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        String answer;
        try {
            answer = httpClient.newCall(request).execute().body().string();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            failureCause = FailureCause.ERROR_TIMEOUT;
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            failureCause = FailureCause.ERROR_NETWORK_NOT_AVAILABLE;
            return null;
        }

        return answer;
    }

    /**
     * If building the context throws, the client keeps its previous socket factory and the request
     * is still sent.
     */
    private void setSslCertificate() {
        try {
            SSLContext sslContext = getSslContext();
            httpClient.setSslSocketFactory(sslContext.getSocketFactory());
        } catch (CertificateException | IOException | KeyStoreException | KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a TLS context whose trust store holds only the one embedded certificate, so the
     * server's chain must validate against it. Null key managers mean no client certificate is
     * offered, and a null random source selects the default.
     */
    private SSLContext getSslContext() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

        // Load the server certificate from an embedded PEM string
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = new ByteArrayInputStream(("-----BEGIN CERTIFICATE-----\n" +
                "MIIGPzCCBSegAwIBAgIHBpHG2raI7TANBgkqhkiG9w0BAQsFADCBjDELMAkGA1UE\n" +
                "BhMCSUwxFjAUBgNVBAoTDVN0YXJ0Q29tIEx0ZC4xKzApBgNVBAsTIlNlY3VyZSBE\n" +
                "aWdpdGFsIENlcnRpZmljYXRlIFNpZ25pbmcxODA2BgNVBAMTL1N0YXJ0Q29tIENs\n" +
                "YXNzIDEgUHJpbWFyeSBJbnRlcm1lZGlhdGUgU2VydmVyIENBMB4XDTE1MTEwOTA5\n" +
                "MDExOFoXDTE2MTEwODE1NDE0NVowTjELMAkGA1UEBhMCTFQxGjAYBgNVBAMTEXdl\n" +
                "YmFwcHMuZGVlcGVyLmV1MSMwIQYJKoZIhvcNAQkBFhRob3N0bWFzdGVyQGRlZXBl\n" +
                "ci5ldTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMZ54yg+zlWcqegS\n" +
                "cwhh4uVN9ApIOf8ZHTsxSyfh8DgZYR2YgJ1mmoD+2I/27E3gATvBTMevn1yt+eMK\n" +
                "/nY8MgGsSLjxDiOOrYqHFrdS+i67OCnZDu3lXbkSjUK+C7IhKovH6ArxJv39Xepw\n" +
                "AQeg/oJ+Ch8YV/gUptWWuQoCSWm8N3UlSvkl0VzgO9pMWMYIfeUp4tirFX56+6zo\n" +
                "hn73TTamq+MS0gqmSsQd/nYAzd7YzEBU7HncnwtqEOaybgftnqib/krq2tznWlkh\n" +
                "rApkldpGf206D4n70h+Wgq1IYjflKRmwwHMci50PruCV4EFenOvbVaf/rfcnl+J4\n" +
                "dXmhYV8CAwEAAaOCAuEwggLdMAkGA1UdEwQCMAAwCwYDVR0PBAQDAgOoMBMGA1Ud\n" +
                "JQQMMAoGCCsGAQUFBwMBMB0GA1UdDgQWBBT8cQvzjDeYD9C9LbevGz6LJEpTXDAf\n" +
                "BgNVHSMEGDAWgBTrQjTQmLCrn/Qbawj3zGQu7w4sRTAnBgNVHREEIDAeghF3ZWJh\n" +
                "cHBzLmRlZXBlci5ldYIJZGVlcGVyLmV1MIIBVgYDVR0gBIIBTTCCAUkwCAYGZ4EM\n" +
                "AQIBMIIBOwYLKwYBBAGBtTcBAgMwggEqMC4GCCsGAQUFBwIBFiJodHRwOi8vd3d3\n" +
                "LnN0YXJ0c3NsLmNvbS9wb2xpY3kucGRmMIH3BggrBgEFBQcCAjCB6jAnFiBTdGFy\n" +
                "dENvbSBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTADAgEBGoG+VGhpcyBjZXJ0aWZp\n" +
                "Y2F0ZSB3YXMgaXNzdWVkIGFjY29yZGluZyB0byB0aGUgQ2xhc3MgMSBWYWxpZGF0\n" +
                "aW9uIHJlcXVpcmVtZW50cyBvZiB0aGUgU3RhcnRDb20gQ0EgcG9saWN5LCByZWxp\n" +
                "YW5jZSBvbmx5IGZvciB0aGUgaW50ZW5kZWQgcHVycG9zZSBpbiBjb21wbGlhbmNl\n" +
                "IG9mIHRoZSByZWx5aW5nIHBhcnR5IG9ibGlnYXRpb25zLjA1BgNVHR8ELjAsMCqg\n" +
                "KKAmhiRodHRwOi8vY3JsLnN0YXJ0c3NsLmNvbS9jcnQxLWNybC5jcmwwgY4GCCsG\n" +
                "AQUFBwEBBIGBMH8wOQYIKwYBBQUHMAGGLWh0dHA6Ly9vY3NwLnN0YXJ0c3NsLmNv\n" +
                "bS9zdWIvY2xhc3MxL3NlcnZlci9jYTBCBggrBgEFBQcwAoY2aHR0cDovL2FpYS5z\n" +
                "dGFydHNzbC5jb20vY2VydHMvc3ViLmNsYXNzMS5zZXJ2ZXIuY2EuY3J0MCMGA1Ud\n" +
                "EgQcMBqGGGh0dHA6Ly93d3cuc3RhcnRzc2wuY29tLzANBgkqhkiG9w0BAQsFAAOC\n" +
                "AQEAUJz7D6V8LhAAcZzCfMyPJBGyaOTif+u02eJtyg2wqVJu5GBf+to4iYmeXie3\n" +
                "+fzdIz+KFZ9bNs24OqTu/ifBdoGGTfjIlYJT/lG8tvscYJ6hToeZpgt9vgMoRnlH\n" +
                "SP2Fn/xPTg0Uuds3P2+xx+x2RNQRUyRTv1rWwemJN2/c5LYeUjDoqql8xIEcYOLN\n" +
                "LM4MwmreVcQH1kN5Ye3tkRoTXV/T7mVNvU+2/gb6jef/8U/LpMfVbLKOKsH8rEcW\n" +
                "FmttE9pC+Ks/VrLbAa0jxgmB56MD3WuzNBkfPca552gYSMUyjaWAPp4FCEcn5LCn\n" +
                "0dxxwv9nkjc+eUZ4/lKJbiq1Bw==\n" +
                "-----END CERTIFICATE-----").getBytes());

        Certificate ca;
        try {
            // The stream is closed in finally whether or not parsing succeeds.
            ca = cf.generateCertificate(caInput);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            caInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) initializes an empty store; setCertificateEntry throws on a store that
        // was never loaded.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);

        return context;
    }

    /**
     * Maps a server code to a cause: "1" through "4" map to the four cases. "7", or a non-numeric
     * value such as "x", which stays at -1, falls to ERROR_NETWORK_NOT_AVAILABLE.
     */
    private FailureCause getResponseStatusByCode(String errorCode) {
        int status = -1;
        try {
            status = Integer.valueOf(errorCode);
        } catch (Exception e) {
            // A non-numeric code falls through to the default cause
        }
        switch (status) {
            case 1:
                return FailureCause.ERROR_NO_SUCH_EMAIL;
            case 2:
                return FailureCause.ERROR_EMAIL_ALREADY_EXISTS;
            case 3:
                return FailureCause.ERROR_INCORRECT_EMAIL_PASSWORD;
            case 4:
                return FailureCause.ERROR_INVALID_TOKEN;
        }
        return FailureCause.ERROR_NETWORK_NOT_AVAILABLE;
    }

    /**
     * An override changes the base address for every path; it runs inside the constructor.
     */
    protected String getHost() {
        return "https://webapps.app-backend.example:8443";
    }

    /**
     * Called on the worker thread at the start of doInBackground.
     */
    protected abstract String getRequestBody();

    /**
     * Gson parses the reply into this class, and onPostExecute reads its errorCode field.
     */
    protected abstract Class<TaskResponse> getResponseClass();
}
