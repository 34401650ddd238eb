package eu.eldenia.app.mautic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import eu.eldenia.BackendHost;
import eu.eldenia.app.integration.LoginType;
import eu.eldenia.app.integration.User;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateMauticUserDataTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aLoginSendsThePushIdOfTheValidatedEmailToTheMarketingCallback() throws Exception {
        BackendHost host = new BackendHost(tmp.getRoot());
        host.signIn("a@example.com");
        host.app.getUserManager().setUser(new User(host.user().getId(), host.user().getToken(), "a@example.com",
                null, null, true, 0, LoginType.NATIVE));
        File state = new File(tmp.getRoot(), "state.json");

        host.app.onLogin(); // as the account screens call it
        for (int i = 0; i < 500 && !new String(Files.readAllBytes(state.toPath())).contains("push_id"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        host.server.stop();

        String json = new String(Files.readAllBytes(state.toPath()));
        assertTrue(json, json.matches("(?s).*\"contacts\":\\{\"a@example.com\":\\{\"email\":\"a@example.com\",\"push_id\":\"[-0-9a-f]{36}\".*"));
    }
}
