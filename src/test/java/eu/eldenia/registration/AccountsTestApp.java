package eu.eldenia.registration;

import android.app.Application;
import android.preference.PreferenceManager;

import com.facebook.internal.FacebookInitProvider;

import eu.eldenia.app.integration.UserManager;
import eu.eldenia.app.integration.UserManagerRef;
import eu.eldenia.data.preferencies.DevOptions;
import eu.eldenia.data.preferencies.NetworkUrls;
import eu.eldenia.registration.network.UserBackend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import org.robolectric.Robolectric;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import server.BackendServer;

/** The host of the account screens in these tests: what DeeperApplication gives them, pointed at the backend stand-in. */
public class AccountsTestApp extends Application implements UserManagerRef, RegistrationModule, OnLoginListener {
    static BackendServer server;
    static File serverData;
    private UserManager userManager;
    private UserBackend userBackend;
    int logins;

    static synchronized BackendServer server() {
        if (server == null) {
            try {
                serverData = Files.createTempDirectory("backend").toFile();
                server = BackendServer.start(0, serverData);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android starts the providers of the merged manifest before the application: the Facebook SDK's initializer
        Robolectric.setupContentProvider(FacebookInitProvider.class, getPackageName() + ".FacebookInitProvider");
        DevOptions.INSTANCE.getPreferences(this).edit().putString("backendUrl", server().getUrl()).commit();
        userManager = new TestUserManager(PreferenceManager.getDefaultSharedPreferences(this));
    }

    @Override
    public UserManager getUserManager() {
        return userManager;
    }

    @Override
    public UserBackend getUserBackend() {
        if (userBackend == null) {
            userBackend = new Retrofit.Builder().client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(NetworkUrls.INSTANCE.getApiUrl(this)).build().create(UserBackend.class);
        }
        return userBackend;
    }

    @Override
    public void onLogin() {
        logins++;
    }
}
