package eu.eldenia.registration;

import android.content.SharedPreferences;

import eu.eldenia.app.integration.LoginType;
import eu.eldenia.app.integration.TokenData;
import eu.eldenia.app.integration.User;
import eu.eldenia.app.integration.UserManager;

/** Interim: UserManagerImpl's rules (placeholder user -404, token added only to the same user), kept in memory. */
class TestUserManager implements UserManager {
    private User user;

    TestUserManager(SharedPreferences preferences) {
    }

    @Override public User getUser() { return user; }
    @Override public void setUser(User user) { this.user = user; }
    @Override public void setLoginErrorListener(LoginErrorListener listener) { }

    @Override
    public void login(String email, String name, String imageUrl, LoginType type) {
        user = new User(-404L, "", email, name, imageUrl, true, 0L, type);
    }

    @Override
    public boolean loginWithToken(LoginType type, TokenData data) {
        if (user == null || (user.getId() != data.getUserId() && user.getId() != -404L)) return false;
        user = new User(data.getUserId(), data.getToken(), user.getEmail(), user.getName(), user.getImageUrl(),
                data.getValidated(), data.getValidTill() == null ? -1L : data.getValidTill(), user.getLoginType());
        return true;
    }
}
