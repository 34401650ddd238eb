package eu.eldenia;

import static com.lanreren.deeper.communication.DeviceHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.facebook.internal.FacebookInitProvider;

import java.io.File;
import java.io.IOException;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.integration.LoginType;
import eu.eldenia.app.integration.TokenData;
import eu.eldenia.app.integration.User;
import eu.eldenia.app.ui.activity.AccountsActivity;
import eu.eldenia.data.network.synchronization.FileSyncIntentService;
import eu.eldenia.data.preferencies.DevOptions;
import eu.eldenia.registration.network.Registration;
import eu.eldenia.registration.ui.activity.LoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import server.BackendServer;

/** Test helper: runs the backend stand-in in-process and points the app (DeeperApplication) at it with backendUrl. */
public final class BackendHost {

    public final DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
    public final BackendServer server;

    public BackendHost(File dataDir) throws IOException {
        android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", "0123456789abcdef"); // a device has one
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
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

    /** On the Account screen: Login, the e-mail and password typed on the login screen, back on the Account screen once signed in. */
    public static void logIn(ActivityController<AccountsActivity> account, String email, String password) throws InterruptedException {
        DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
        account.get().findViewById(com.lanreren.deeper.R.id.loginWithNativeRootLayout).performClick();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(account.get()).getNextStartedActivity()).setup();
        account.pause().stop();
        ((EditText) login.get().findViewById(eu.eldenia.registration.R.id.loginEmail)).setText(email);
        ((EditText) login.get().findViewById(eu.eldenia.registration.R.id.loginPassword)).setText(password);
        login.get().findViewById(eu.eldenia.registration.R.id.login_login_btn).performClick();
        assertTrue("signed in", await(() -> app.getUserManager().getUser() != null
                && !TextUtils.isEmpty(app.getUserManager().getUser().getToken()), 10000));
        login.pause().stop().destroy();
        account.restart().start().resume();
    }

    /** On the Account screen: Logout, "Sync, then log out", and Android runs the sync service it starts; the screen closes. */
    public static void syncThenLogout(AccountsActivity account) throws InterruptedException {
        DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
        account.findViewById(com.lanreren.deeper.R.id.loginWithNativeBtn).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(com.lanreren.deeper.R.id.syncThenLogout) != null, 10000));
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(com.lanreren.deeper.R.id.syncThenLogout).performClick();
        Intent sync;
        do {
            sync = shadowOf(app).getNextStartedService();
        } while (sync != null && (sync.getComponent() == null
                || !sync.getComponent().getClassName().equals(FileSyncIntentService.class.getName())));
        assertNotNull(sync);
        assertEquals(5, sync.getIntExtra("command", 0));
        Robolectric.buildIntentService(FileSyncIntentService.class, sync).create().handleIntent();
        assertTrue("the screen closes", await(account::isFinishing, 20000));
    }

    public User user() {
        return app.getUserManager().getUser();
    }
}
