package eu.eldenia.registration;

import static eu.eldenia.registration.Host.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import eu.eldenia.app.integration.LoginType;
import eu.eldenia.app.integration.User;
import eu.eldenia.app.integration.UserManagerRef;
import eu.eldenia.registration.ui.activity.LoginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesHost.class,
        instrumentedPackages = "com.google.android.gms.common")
public class SignInTest {

    @Before
    public void useBackend() {
        Host.useBackend();
    }

    private static User user() {
        return ((UserManagerRef) RuntimeEnvironment.getApplication()).getUserManager().getUser();
    }

    private static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), true, false)).setup().get();
    }

    @Test
    public void googleSignInResultLogsIn() throws Exception {
        LoginActivity a = loginScreen();
        a.findViewById(R.id.login_google_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(started);

        // Google's sign-in screen answers with the signed-in account
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-7\",\"email\":\"g@example.com\","
                + "\"displayName\":\"Gina Green\",\"tokenId\":\"" + Host.idToken("g@example.com", "g-7", "Gina Green")
                + "\",\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"obfuscatedIdentifier\":\"obf\",\"grantedScopes\":[\"email\",\"profile\"]}");
        Intent data = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);

        idleUntil(a::isFinishing);
        assertEquals(2, shadowOf(a).getResultCode());
        User user = user();
        assertEquals("g@example.com", user.getEmail());
        assertEquals("Gina Green", user.getName());
        assertEquals(LoginType.GOOGLE, user.getLoginType());
        assertTrue(user.getId() > 0 && user.isValidated());
    }

    @Test
    public void facebookSignInResultLogsIn() throws Exception {
        String token = Host.idToken("f@example.com", "f-9", "Finn Fisher");
        FacebookGraphHost.install("{\"id\":\"f-9\",\"email\":\"f@example.com\",\"name\":\"Finn Fisher\"}");
        LoginActivity a = loginScreen();
        a.findViewById(R.id.login_facebook_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());

        // Facebook's login screen answers with the access token of the signed-in user
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "f-9",
                Arrays.asList("email", "public_profile"), null, AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 3_600_000), new Date(), null);
        Parcelable request = started.intent.getBundleExtra(loginFragmentKey("REQUEST_KEY"))
                .getParcelable(loginFragmentKey("EXTRA_REQUEST"));
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra(loginFragmentKey("RESULT_KEY"),
                (Parcelable) tokenResult.invoke(null, request, accessToken));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);

        idleUntil(a::isFinishing);
        assertEquals(2, shadowOf(a).getResultCode());
        User user = user();
        assertEquals("f@example.com", user.getEmail());
        assertEquals(LoginType.FACEBOOK, user.getLoginType());
        assertEquals("https://graph.facebook.com/f-9/picture?type=normal", user.getImageUrl());
        assertTrue(user.getId() > 0 && !user.getToken().isEmpty());
    }

    private static String loginFragmentKey(String name) throws ReflectiveOperationException {
        Field f = LoginFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(null);
    }
}
