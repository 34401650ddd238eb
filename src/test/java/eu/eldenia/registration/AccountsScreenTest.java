package eu.eldenia.registration;

import static eu.eldenia.registration.Host.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.integration.LoginType;
import eu.eldenia.app.integration.TokenData;
import eu.eldenia.app.integration.User;
import eu.eldenia.app.ui.activity.AccountsActivity;
import eu.eldenia.app.ui.activity.GdprActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountsScreenTest {
    private DeeperApplication app;
    private String email;

    @Before
    public void signIn() throws Exception {
        Host.useBackend();
        app = (DeeperApplication) RuntimeEnvironment.getApplication();
        email = "acc" + System.nanoTime() + "@example.com";
        TokenData t = new Gson().fromJson(Host.register(email, "secret1", true), TokenData.class);
        app.getUserManager().setUser(new User(t.getUserId(), t.getToken(), email, "Anna Lake", null,
                true, t.getValidTill(), LoginType.NATIVE));
    }

    @Test
    public void showsTheSignedInAccountAndLogsOut() {
        AccountsActivity a = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        assertEquals(a.getString(R.string.your_are_logged_as) + " " + email,
                ((TextView) a.findViewById(com.lanreren.deeper.R.id.deeperStatus)).getText().toString());
        Host.click(a, com.lanreren.deeper.R.string.logout);

        // nothing waits to be synced: the user may sync first or lose the local data
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(
                com.lanreren.deeper.R.id.loseDataAndLogout) != null);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(com.lanreren.deeper.R.id.loseDataAndLogout).performClick();

        idleUntil(a::isFinishing);
        assertNull(app.getUserManager().getUser());
    }

    @Test
    public void syncThenLogoutEndsSignedOut() throws Exception {
        eu.eldenia.BackendHost.syncThenLogout(Robolectric.buildActivity(AccountsActivity.class).setup().get());
        assertNull(app.getUserManager().getUser());
    }

    @Test
    public void agreementsOpenForTheSignedInUser() {
        AccountsActivity a = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        // the backend has agreements the user has not answered yet
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(GdprActivity.class.getName(), started.getComponent().getClassName());

        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class, started).setup().get();
        WebView page = (WebView) ((ViewGroup) gdpr.findViewById(com.lanreren.deeper.R.id.webContainerLayout)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Host.server().getUrl() + "agreements/#") && url.contains("user=" + app.getUserManager().getUser().getToken()));
    }
}
