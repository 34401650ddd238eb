package eu.eldenia.registration;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.eldenia.app.integration.LoginType;
import eu.eldenia.app.integration.User;
import eu.eldenia.app.integration.UserManager;
import eu.eldenia.app.integration.UserManagerRef;
import eu.eldenia.registration.util.LoginUserDataTokenMigrationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AccountsTestApp.class)
public class MigrationTest {

    @Test
    public void oldFacebookLoginMovesIntoTheUserStoreOnce() {
        // what the old app left in the default preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("AUTH_PROVIDER", 2).putLong("USER_ID", 7L).putString("FACEBOOK_DEEPER_TOKEN", "old-token")
                .putString("FACEBOOK_EMAIL", "old@example.com").putString("FACEBOOK_FIRST_NAME", "Olga")
                .putString("FACEBOOK_LAST_NAME", "Old").putString("FACEBOOK_IMG_URL", "https://img.example/o.png").commit();
        UserManager users = ((UserManagerRef) RuntimeEnvironment.getApplication()).getUserManager();

        new LoginUserDataTokenMigrationManager(prefs, users).migrateUserLoginData();
        User user = users.getUser();
        assertEquals(7L, user.getId());
        assertEquals("old-token", user.getToken());
        assertEquals("old@example.com", user.getEmail());
        assertEquals("Olga Old", user.getName());
        assertEquals("https://img.example/o.png", user.getImageUrl());
        assertEquals(LoginType.FACEBOOK, user.getLoginType());

        users.setUser(null);
        new LoginUserDataTokenMigrationManager(prefs, users).migrateUserLoginData();
        assertNull(users.getUser());
    }
}
