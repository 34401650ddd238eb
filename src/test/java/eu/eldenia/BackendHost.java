package eu.eldenia;

import java.io.File;
import java.io.IOException;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.integration.LoginType;
import eu.eldenia.app.integration.TokenData;
import eu.eldenia.app.integration.User;
import eu.eldenia.data.preferencies.DevOptions;
import eu.eldenia.registration.network.Registration;
import org.robolectric.RuntimeEnvironment;
import server.BackendServer;

/** Test helper: runs the backend stand-in in-process and points the app (DeeperApplication) at it with backendUrl. */
public final class BackendHost {

    public final DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
    public final BackendServer server;

    public BackendHost(File dataDir) throws IOException {
        android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", "0123456789abcdef"); // a device has one
        server = BackendServer.start(0, dataDir);
        DevOptions.INSTANCE.getPreferences(app).edit().putString("backendUrl", server.getUrl()).commit();
    }

    /** Registers an account through the app's UserBackend and makes it the app's user; returns its token. */
    public String signIn(String email) throws IOException {
        TokenData t = app.getUserBackend().registerNative(new Registration(email, "A", "B", "secret1", "en", "deeper.android"))
                .execute().body();
        app.getUserManager().setUser(new User(t.getUserId(), t.getToken(), email, null, null, false, t.getValidTill(), LoginType.NATIVE));
        return t.getToken();
    }

    public User user() {
        return app.getUserManager().getUser();
    }
}
