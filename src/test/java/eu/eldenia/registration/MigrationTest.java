package eu.eldenia.registration;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import eu.eldenia.app.DeeperApplication;
import eu.eldenia.app.integration.LoginType;
import eu.eldenia.app.integration.User;
import eu.eldenia.app.util.UserManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MigrationTest.UpgradedApp.class)
public class MigrationTest {

    /** The app starting over what the old app left in the default preferences. */
    public static class UpgradedApp extends DeeperApplication {
        @Override
        public void onCreate() {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("AUTH_PROVIDER", 2).putLong("USER_ID", 7L)
                    .putString("FACEBOOK_DEEPER_TOKEN", "old-token").putString("FACEBOOK_EMAIL", "old@example.com")
                    .putString("FACEBOOK_FIRST_NAME", "Olga").putString("FACEBOOK_LAST_NAME", "Old")
                    .putString("FACEBOOK_IMG_URL", "https://img.example/o.png").commit();
            super.onCreate();
        }
    }

    @Test
    public void startMovesTheOldLoginIntoTheUserStoreOnce() {
        DeeperApplication app = (DeeperApplication) RuntimeEnvironment.getApplication();
        User user = new UserManagerImpl(app, PreferenceManager.getDefaultSharedPreferences(app)).getUser();
        assertEquals(7L, user.getId());
        assertEquals("old-token", user.getToken());
        assertEquals("old@example.com", user.getEmail());
        assertEquals("Olga Old", user.getName());
        assertEquals("https://img.example/o.png", user.getImageUrl());
        assertEquals(LoginType.FACEBOOK, user.getLoginType());

        app.getUserManager().setUser(null);
        app.initUserManager(); // as the next start does
        assertNull(app.getUserManager().getUser());
    }
}
