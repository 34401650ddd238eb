/*
 * Login screen that validates the email and password fields and sends them to the account service,
 * or starts Facebook or Google sign-in. Each path shows the progress dialog, which the shared
 * response listener later dismisses. It also opens password reset with the typed email, and opens
 * registration with the same success intent and skip flag. With a Chinese locale the social
 * buttons are hidden; otherwise the Google button is disabled when Play Services is unavailable.
 */
package com.lanreren.registration.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanreren.registration.R;
import com.lanreren.registration.util.DeviceUtil;
import com.lanreren.registration.util.LanguageUtils;

public class LoginActivity extends AbstractAuthorizationActivity {

    private EditText emailEdit;
    private EditText passwordEdit;

    /**
     * No success intent is stored, so a successful login only closes the flow.
     */
    public static Intent createIntent(Context context, boolean isSkipable) {
        return buildIntent(context, null, LoginActivity.class, isSkipable);
    }

    public static Intent createIntent(Context context, Intent successIntent) {
        return buildIntent(context, successIntent, LoginActivity.class);
    }

    public static Intent createIntent(Context context, Intent successIntent, boolean isSkipable) {
        return buildIntent(context, successIntent, LoginActivity.class, isSkipable);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityFinishService().registerActivity(this);
        setContentView(R.layout.activity_login);

        emailEdit = (EditText) findViewById(R.id.login_email);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        TextView forgotPassBtn = (TextView) findViewById(R.id.login_forgot_password_btn);
        setUnderline(forgotPassBtn, R.string.forgot_password);

        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (LanguageUtils.isChineseLocale()) {
            hideFacebookAndGoogleButtons();
        } else {
            setupGooglePlusButton();
        }
    }

    public void onClickLogin(View view) {
        // Chained checks: both fields must be non-empty and the email well formed. If any check
        // fails, nothing is sent and no progress dialog is shown.
        if (validationService.isNotEmpty(emailEdit, passwordEdit).isEmail(emailEdit).isValid()) {
            getProgressDialog().show();
            // The email is trimmed, but the password is sent exactly as typed, so any spaces in it
            // count.
            String email = emailEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            getUserAccountService().login(email, password, getResponseListener());
        }
    }

    public void onClickLoginWithFacebook(View view) {
        getProgressDialog().show();
        getUserAccountService().loginWithFacebook(this, getResponseListener());
    }

    public void onClickLoginWithGoogle(View view) {
        getProgressDialog().show();
        getUserAccountService().loginWithGoogle(this, getResponseListener());
    }

    public void onClickForgotPassword(View view) {
        Intent intent = ResetPassActivity.createIntent(this);
        // ResetPassActivity reads this EMAIL extra to prefill its field. An empty email field
        // passes an empty string.
        intent.putExtra("EMAIL", emailEdit.getText().toString().trim());
        startActivity(intent);
    }

    public void onClickGoToRegistration(View view) {
        // The skip flag is forwarded, so registration shows its close button only if this screen
        // was skippable.
        startActivity(RegisterActivity.createIntent(this, getSuccessIntent(), isSkipable()));
    }

}
