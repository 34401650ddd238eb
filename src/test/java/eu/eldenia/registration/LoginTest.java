package eu.eldenia.registration;

import static eu.eldenia.registration.Host.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import eu.eldenia.app.integration.LoginType;
import eu.eldenia.app.integration.User;
import eu.eldenia.app.integration.UserManagerRef;
import eu.eldenia.registration.ui.activity.LoginActivity;
import eu.eldenia.registration.ui.activity.LoginWithEmailActivity;
import eu.eldenia.registration.ui.activity.ResetPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void useBackend() {
        Host.useBackend();
    }

    private static User user() {
        return ((UserManagerRef) RuntimeEnvironment.getApplication()).getUserManager().getUser();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), true, false)).setup().get();
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void loginWithEmailAndPassword() throws Exception {
        Host.register("login@example.com", "secret1", true);
        LoginActivity a = loginScreen();
        type(a, R.id.loginEmail, "login@example.com");
        type(a, R.id.loginPassword, "secret1");
        a.findViewById(R.id.login_login_btn).performClick();

        idleUntil(a::isFinishing);
        assertEquals(2, shadowOf(a).getResultCode());
        User user = user();
        assertEquals("login@example.com", user.getEmail());
        assertEquals(LoginType.NATIVE, user.getLoginType());
        assertTrue(user.getId() > 0 && !user.getToken().isEmpty() && user.isValidated());
        // the application's onLogin: the signed-in e-mail goes to the marketing callback
        idleUntil(() -> Host.state().contains("\"login@example.com\":{\"email\":\"login@example.com\""));
    }

    @Test
    public void emptyEmailAndWrongPasswordShowTheirErrors() throws Exception {
        Host.register("wrong@example.com", "secret1", true);
        LoginActivity a = loginScreen();
        type(a, R.id.loginPassword, "secret1");
        a.findViewById(R.id.login_login_btn).performClick();
        // every check runs, so the empty e-mail ends with the e-mail check's error; nothing is sent
        assertEquals(a.getString(R.string.email_is_not_valid),
                ((EditText) a.findViewById(R.id.loginEmail)).getError().toString());
        assertNull(dialogMessage());

        type(a, R.id.loginEmail, "wrong@example.com");
        type(a, R.id.loginPassword, "secret2");
        a.findViewById(R.id.login_login_btn).performClick();
        idleUntil(() -> dialogMessage() != null);
        assertEquals(a.getString(R.string.incorrect_email_or_password), dialogMessage());
        assertNull(user());
    }

    @Test
    public void validatedEmailIsSeenWhileWaitingOnTheConfirmationOverlay() throws Exception {
        Host.register("wait@example.com", "secret1", false);
        LoginWithEmailActivity a = Robolectric.buildActivity(LoginWithEmailActivity.class).setup().get();
        type(a, R.id.emailEditText, "wait@example.com");
        type(a, R.id.passwordEditText, "secret1");
        Host.click(a, R.string.login);
        idleUntil(() -> Host.shows(a, R.string.you_must_confirm_message));
        assertFalse(user().isValidated());

        Host.openMailedLink("wait@example.com", "user/validate");
        idleUntil(a::isFinishing);
        assertEquals(a.getString(R.string.your_account_has_been_confirmed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(a).getResultCode());
        assertTrue(user().isValidated());
    }

    @Test
    public void resetPasswordMailsALinkAndClosesTheScreen() throws Exception {
        Host.register("reset@example.com", "secret1", true);
        ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class,
                ResetPasswordActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "reset@example.com"))
                .setup().get();
        a.findViewById(R.id.reset_pass_send_btn).performClick();
        idleUntil(() -> dialogMessage() != null);
        assertEquals(a.getString(R.string.password_was_reset), dialogMessage());
        assertTrue(Host.openMailedLink("reset@example.com", "user/reset/confirm").contains("new password"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(a::isFinishing);
    }

    @Test
    public void resetForAnUnknownEmailSaysSoAndStays() {
        ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class,
                ResetPasswordActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "nobody@example.com"))
                .setup().get();
        a.findViewById(R.id.reset_pass_send_btn).performClick();
        idleUntil(() -> dialogMessage() != null);
        assertEquals(a.getString(R.string.no_such_email), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
    }
}
