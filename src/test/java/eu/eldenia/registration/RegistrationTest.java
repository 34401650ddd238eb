package eu.eldenia.registration;

import static eu.eldenia.registration.Host.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import eu.eldenia.app.integration.LoginType;
import eu.eldenia.app.integration.User;
import eu.eldenia.app.integration.UserManagerRef;
import eu.eldenia.registration.ui.activity.EmailVerificationActivity;
import eu.eldenia.registration.ui.activity.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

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

    private static RegisterActivity fillRegistration(String email) {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
                RegisterActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), true, false)).setup().get();
        type(a, R.id.registrationFullName, "Anna Lake");
        type(a, R.id.registrationEmail, email);
        type(a, R.id.registrationPassword, "secret1");
        type(a, R.id.registrationPasswordConfirm, "secret1");
        return a;
    }

    @Test
    public void registeringCreatesTheAccountAndOpensTheVerificationScreen() {
        RegisterActivity a = fillRegistration("new@example.com");
        a.findViewById(R.id.registration_register_btn).performClick();

        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EmailVerificationActivity.class.getName(), next.getComponent().getClassName());
        User user = user();
        assertEquals("new@example.com", user.getEmail());
        assertEquals("Anna Lake", user.getName());
        assertTrue(user.getId() > 0);
        assertFalse(user.getToken().isEmpty());
        assertFalse(user.isValidated());
    }

    @Test
    public void verificationScreenAsksToConfirmAndBackEndsTheFlow() {
        Activity a = Robolectric.buildActivity(EmailVerificationActivity.class,
                EmailVerificationActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(Host.shows(a, R.string.you_must_confirm_message));
        a.onBackPressed();
        assertEquals(2, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void formRulesStopTheRegistrationWithTheirErrors() {
        RegisterActivity a = fillRegistration("rules@example.com");
        type(a, R.id.registrationFullName, "Anna");
        type(a, R.id.registrationPassword, "abc");
        a.findViewById(R.id.registration_register_btn).performClick();
        assertEquals(a.getString(R.string.full_name), error(a, R.id.registrationFullName));
        assertEquals(String.format(a.getString(R.string.minimum_length), 6), error(a, R.id.registrationPassword));

        type(a, R.id.registrationFullName, "Anna Lake");
        type(a, R.id.registrationPassword, "secret2");
        a.findViewById(R.id.registration_register_btn).performClick();
        assertEquals(a.getString(R.string.password_do_not_match), error(a, R.id.registrationPasswordConfirm));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertNull(user());
    }

    @Test
    public void registeringATakenEmailMarksTheField() throws Exception {
        Host.register("taken@example.com", "secret1", false);
        RegisterActivity a = fillRegistration("taken@example.com");
        a.findViewById(R.id.registration_register_btn).performClick();
        idleUntil(() -> ((EditText) a.findViewById(R.id.registrationEmail)).getError() != null);
        assertEquals(a.getString(R.string.email_already_exists), error(a, R.id.registrationEmail));
        assertNull(user());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }
}
