package eu.eldenia;

import android.app.Application;

import java.io.File;
import java.io.IOException;

import eu.eldenia.app.integration.LoginType;
import eu.eldenia.app.integration.TokenData;
import eu.eldenia.app.integration.User;
import eu.eldenia.app.integration.UserManager;
import eu.eldenia.app.integration.UserManagerRef;
import eu.eldenia.common.service.OkHttpClientBuilder;
import eu.eldenia.data.preferencies.DevOptions;
import eu.eldenia.data.preferencies.NetworkUrls;
import eu.eldenia.sdk.firmware.FirmwareBackend;
import eu.eldenia.sdk.firmware.FirmwareBackendRef;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import server.BackendServer;

/**
 * The application of the network tests, in place of DeeperApplication (still pending): it hands the jobs their
 * backends as DeeperApplication does (Retrofit on OkHttpClientBuilder and NetworkUrls) and holds the signed-in user.
 * start() runs the backend stand-in in-process and points the app at it with the developer setting backendUrl.
 */
public class NetTestApp extends Application implements UserManagerRef, FirmwareBackendRef {

    static { // as DeeperApplication's static block and onCreate
        eu.eldenia.common.CommonConfig.INSTANCE.setDebugFlag(false);
        com.elvishew.xlog.XLog.init(com.elvishew.xlog.LogLevel.ALL);
    }

    public BackendServer server;
    public File data;
    public User user;

    public static NetTestApp start(File dataDir) throws IOException {
        NetTestApp app = (NetTestApp) org.robolectric.RuntimeEnvironment.getApplication();
        app.data = dataDir;
        android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", "0123456789abcdef"); // a device has one
        app.server = BackendServer.start(0, dataDir);
        DevOptions.INSTANCE.getPreferences(app).edit().putString("backendUrl", app.server.getUrl()).commit();
        NetworkUrls.INSTANCE.getApiUrl(app); // the first read with a context takes the setting
        return app;
    }

    /** Registers an account on the server and signs it in; returns its token. */
    public String signIn(String email) throws IOException {
        String json = "{\"email\":\"" + email + "\",\"password\":\"secret1\",\"name\":\"A\",\"familyName\":\"B\"}";
        Request request = new Request.Builder().url(NetworkUrls.INSTANCE.getApiUrl(this) + "user/new")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = OkHttpClientBuilder.INSTANCE.create(this).build().newCall(request).execute()) {
            TokenData t = new com.google.gson.Gson().fromJson(response.body().string(), TokenData.class);
            user = new User(t.getUserId(), t.getToken(), email, null, null, false, t.getValidTill(), LoginType.NATIVE);
            return t.getToken();
        }
    }

    @Override
    public FirmwareBackend getFirmwareBackend() {
        return new Retrofit.Builder().client(OkHttpClientBuilder.INSTANCE.create(this).build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(NetworkUrls.INSTANCE.getFirmwareUrl(this)).build().create(FirmwareBackend.class);
    }

    @Override
    public UserManager getUserManager() {
        return new UserManager() {
            public User getUser() {
                return user;
            }

            public void setUser(User u) {
                user = u;
            }

            public void setLoginErrorListener(LoginErrorListener listener) {
            }

            public void login(String email, String firstName, String lastName, LoginType type) {
            }

            public boolean loginWithToken(LoginType type, TokenData data) {
                return false;
            }
        };
    }
}
