/*
 * Shows and toggles three sign-in routes, native, Facebook and Google, each with a status text, a
 * log-in or log-out button and a section layout bound by ButterKnife. onResume and each successful
 * service response call refreshStatus, which rereads login state from the inherited user account
 * service and redraws texts and buttons. Native log-in opens LoginActivity, while Facebook and
 * Google log-ins run through the service behind a progress dialog that the response listener
 * dismisses on success. Logging out of one route finishes the screen when no other route is still
 * logged in.
 */
package com.lanreren.deeper.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.android.SessionStore;
import com.lanreren.deeper.R;
import com.lanreren.registration.entity.AbstractResponse;
import com.lanreren.registration.service.FailureCause;
import com.lanreren.registration.service.listener.ResponseListener;
import com.lanreren.registration.ui.activity.AbstractAuthorizationActivity;
import com.lanreren.registration.ui.activity.LoginActivity;
import com.lanreren.registration.util.LanguageUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AccountsActivity extends AbstractAuthorizationActivity {
    
    /**
     * Plain explicit intent with no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AccountsActivity.class);
    }

    @InjectView(R.id.deeper_status)
    TextView deeperStatus;

    @InjectView(R.id.fb_status)
    TextView facebookStatus;

    @InjectView(R.id.google_status)
    TextView googleStatus;

    @InjectView(R.id.login_logout_btn)
    Button loginWithNativeBtn;

    @InjectView(R.id.fb_login_logout_btn)
    Button loginWithFacebookBtn;

    @InjectView(R.id.google_login_logout_btn)
    Button loginWithGoogleBtn;

    @InjectView(R.id.login_logout_section)
    RelativeLayout loginWithNativeRootLayout;

    @InjectView(R.id.fb_login_logout_section)
    RelativeLayout loginWithFacebookRootLayout;

    @InjectView(R.id.google_login_logout_section)
    RelativeLayout loginWithGoogleRootLayout;

    /**
     * Read for the stored native and Google emails in the status lines; assigned in onCreate,
     * before onResume first calls refreshStatus.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Injection must follow setContentView, since the views are looked up in the inflated
        // layout, and must precede the locale check, which uses the injected sections.
        ButterKnife.inject(this);

        // For a Chinese locale only the native section stays visible, and it gets the
        // middle_rounded background resource.
        if(LanguageUtils.isChineseLocale()){
            loginWithFacebookRootLayout.setVisibility(View.GONE);
            loginWithGoogleRootLayout.setVisibility(View.GONE);
            loginWithNativeRootLayout.setBackgroundResource(R.drawable.background_setting_middle_rounded);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up a login completed in LoginActivity, which is started
        // without waiting for a result.
        refreshStatus();
    }

    public void onClickLoginLogoutWithNative(View view) {
        // Native logout is handled inline: status is redrawn at once, and the screen closes only
        // if neither Facebook nor Google is still logged in.
        if (getUserAccountService().isLoggedInWithNative()) {
            getUserAccountService().logoutFromNative();
            refreshStatus();
            if (!getUserAccountService().isLoggedInWithFacebook() && !getUserAccountService().isLoggedInWithGoogle()) {
                finish();
            }
        } else {
            startActivity(LoginActivity.createIntent(this, true));
        }
    }

    public void onClickLoginLogoutWithFacebook(View view) {
        if (getUserAccountService().isLoggedInWithFacebook()) {
            // The redraw for this logout comes from the listener's onSucceed, while the finish
            // check below runs right after the call and reads whatever state the service reports
            // at that moment.
            getUserAccountService().logoutFormFacebook(this, getResponseListener());
            if (!getUserAccountService().isLoggedInWithNative() && !getUserAccountService().isLoggedInWithGoogle()) {
                finish();
            }
        } else {
            // The dialog is shown before login starts and dismissed in onSucceed; on failure the
            // superclass listener receives the cause.
            getProgressDialog().show();
            getUserAccountService().loginWithFacebook(this, getResponseListener());
        }
    }

    public void onClickLoginLogoutWithGoogle(View view) {
        if (getUserAccountService().isLoggedInWithGoogle()) {
            // Same pattern as Facebook logout: redraw through the listener, finish when neither
            // other route is logged in.
            getUserAccountService().logoutFromGoogle(this, getResponseListener());
            if (!getUserAccountService().isLoggedInWithFacebook() && !getUserAccountService().isLoggedInWithNative()) {
                finish();
            }
        } else {
            getProgressDialog().show();
            getUserAccountService().loginWithGoogle(this, getResponseListener());
        }
    }

    @Override
    protected ResponseListener getResponseListener() {
        // A new listener is built on each call. Success redraws all three routes and dismisses the
        // progress dialog; failure is passed to the listener returned by the superclass
        // implementation.
        return new ResponseListener() {
            @Override
            public void onSucceed(AbstractResponse response) {
                refreshStatus();
                getProgressDialog().dismiss();
            }

            @Override
            public void onFailed(FailureCause cause) {
                AccountsActivity.super.getResponseListener().onFailed(cause);
            }
        };
    }

    /**
     * Redraws every route from current service state; it touches views, so it must run on the UI
     * thread.
     */
    final void refreshStatus() {
        deeperStatus.setText(getNativeStatusText());
        facebookStatus.setText(getFacebookStatusText());
        googleStatus.setText(getGoogleStatusText());
        updateButton(loginWithNativeBtn, getUserAccountService().isLoggedInWithNative());
        updateButton(loginWithFacebookBtn, getUserAccountService().isLoggedInWithFacebook());
        updateButton(loginWithGoogleBtn, getUserAccountService().isLoggedInWithGoogle());
        // Runs after updateButton, which changes only text and background, so when Play Services
        // is unavailable the Google button ends disabled at half opacity; this method never
        // re-enables it.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            loginWithGoogleBtn.setEnabled(false);
            loginWithGoogleBtn.setAlpha(0.5F);
        }

    }

    private String getNativeStatusText() {
        String status;
        if (!getUserAccountService().isLoggedInWithNative()) {
            status = getString(R.string.user_accounts_logged_out_status);
        } else {
            // Example: logged in but not validated gives the logged-in text, a space, the EMAIL
            // preference (empty if never stored), then " - " and the needs-validation text.
            String userEmail = preferences.getString("EMAIL", "");
            status = getString(R.string.user_accounts_logged_in_status) + " " + userEmail;
            if (!getUserAccountService().isNativeValidated()) {
                status += " - " + getString(R.string.user_accounts_needs_validation);
            }
        }
        return status;
    }

    private String getFacebookStatusText() {
        String status;
        if (!getUserAccountService().isLoggedInWithFacebook()) {
            status = getString(R.string.user_accounts_logged_out_status);
        } else {
            // The value from SessionStore.b is trimmed, with null kept as null; a null or blank
            // result shows the logged-out text even while the service reports a Facebook login.
            String facebookName = SessionStore.b(this);
            facebookName = facebookName == null ? null : facebookName.trim();
            status = TextUtils.isEmpty(facebookName) ?
                    getString(R.string.user_accounts_logged_out_status) : getString(R.string.user_accounts_logged_in_status) + " " + facebookName;
        }
        return status;
    }

    private String getGoogleStatusText() {
        String status;
        if (!getUserAccountService().isLoggedInWithGoogle()) {
            status = getString(R.string.user_accounts_logged_out_status);
        } else {
            String googleMail = preferences.getString("GOOGLE_EMAIL", "");
            // An empty or missing GOOGLE_EMAIL preference likewise falls back to the logged-out
            // text.
            status = TextUtils.isEmpty(googleMail) ? getString(R.string.user_accounts_logged_out_status) : getString(R.string.user_accounts_logged_in_status) + " " + googleMail;
        }
        return status;
    }

    private void updateButton(Button button, boolean isLoggedIn) {
        // Logged-in routes get the log-out label and gray selector; logged-out ones get the log-in
        // label and green selector.
        button.setText(getString(isLoggedIn ? R.string.user_accounts_log_out : R.string.user_accounts_log_in));
        button.setBackgroundResource(isLoggedIn ? R.drawable.selector_gray_button : R.drawable.selector_green_button);
    }
}
