/*
 * Base screen for the sign-in flow. It reads a success intent and a skip flag from its launch
 * extras, shows a progress dialog while a request runs, and uses a shared response listener to
 * either open the success intent and close the flow's screens or show an error. onCreate creates
 * the account service, progress dialog and validator, so none of them can be used before it runs.
 * Subclasses build their launch intents with buildIntent, show the progress dialog before calling
 * the account service, and pass getResponseListener() as the callback that dismisses it. Google
 * sign-in results come back through onActivityResult and are handed to the Google account service.
 */
package com.lanreren.registration.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanreren.registration.R;
import com.lanreren.registration.entity.AbstractResponse;
import com.lanreren.registration.service.ActivityFinishService;
import com.lanreren.registration.service.FailureCause;
import com.lanreren.registration.service.GoogleAccountService;
import com.lanreren.registration.service.RegistrationValidationService;
import com.lanreren.registration.service.UserAccountService;
import com.lanreren.registration.service.listener.ResponseListener;
import com.lanreren.registration.ui.dialog.ErrorDialog;
import com.lanreren.registration.ui.dialog.TransparentProgressDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

abstract public class AbstractAuthorizationActivity extends FragmentActivity {

    /**
     * Results returned with this code, or with the picker code below, are routed in
     * onActivityResult, and each path acts only when the result is RESULT_OK.
     */
    public static final int GOOGLE_RESOLVE_ERROR_REQUEST_CODE = 962;
    private static final int GOOGLE_PICKER_ACCOUNT_REQUEST_CODE = 963;
    /**
     * This initialiser calls getActivityFinishService() while the field is still null, so that
     * call creates the instance. Later calls return this same shared instance to every activity in
     * the flow.
     */
    private static final ActivityFinishService activityFinishService = getActivityFinishService();
    /**
     * Created in onCreate and package-visible. The listener below uses it directly, and other code
     * reaches it through getProgressDialog().
     */
    TransparentProgressDialog progressDialog;
    RegistrationValidationService validationService;
    /**
     * Intent opened once authorisation succeeds or is skipped. It stays null when the launch
     * extras lack SUCCESS_INTENT, and then success only closes the flow.
     */
    private Intent successIntent;
    private UserAccountService userAccountService;

    static Intent buildIntent(Context context, Intent successIntent, Class<? extends AbstractAuthorizationActivity> clazz) {
        return buildIntent(context, successIntent, clazz, false);
    }

    /**
     * Stores the success intent, which may be null, and the skip flag under the keys that onCreate
     * and isSkipable read back. The three-argument overload passes false.
     */
    static Intent buildIntent(Context context, Intent successIntent, Class<? extends AbstractAuthorizationActivity> clazz, boolean isSkipable) {
        final Intent intent = new Intent(context, clazz);
        intent.putExtra("SUCCESS_INTENT", successIntent);
        intent.putExtra("IS_SKIPABLE", isSkipable);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userAccountService = new UserAccountService(this);
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle and an absent key both leave successIntent null.
        if (bundle != null && bundle.keySet().contains("SUCCESS_INTENT")) {
            successIntent = (Intent) getIntent().getExtras().get("SUCCESS_INTENT");
        }
        progressDialog = new TransparentProgressDialog(this);
        validationService = new RegistrationValidationService(AbstractAuthorizationActivity.this);
    }

    @Override protected void onResume() {
        super.onResume();
        // Layouts without a close button are left untouched. Otherwise the button is shown only on
        // skippable screens.
        View view = findViewById(R.id.close_btn);
        if (view != null) {
            view.setVisibility(isSkipable() ? View.VISIBLE : View.GONE);
        }
    }

    public void onClickSkip(View view) {
        if (getSuccessIntent() != null) {
            startActivity(getSuccessIntent());
        }
        finishAllActivities();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A non-OK result for any request code dismisses the progress dialog, so a cancelled or
        // failed result doesn't leave it on screen.
        if (resultCode != RESULT_OK) {
            getProgressDialog().dismiss();
        }
        if (requestCode == GOOGLE_RESOLVE_ERROR_REQUEST_CODE && resultCode == RESULT_OK) {
            if (!getGoogleAccountService().getGoogleApiClient().e() && !getGoogleAccountService().getGoogleApiClient().d()) {
                getGoogleAccountService().getGoogleApiClient().b();
            }
        } else if (requestCode == GOOGLE_PICKER_ACCOUNT_REQUEST_CODE && resultCode == RESULT_OK) {
            if (intent != null) {
                // The picked account name, read from the authAccount extra, is passed on to fetch
                // a Google auth token. Without a result intent, b() is called on the client
                // instead.
                String accountName = String.valueOf(intent.getExtras().get("authAccount"));
                getGoogleAccountService().requestGoogleAuthTokenTask(accountName);
            } else {
                getGoogleAccountService().getGoogleApiClient().b();
            }
        }
    }

    public ResponseListener getResponseListener() {
        // Each call hides the soft keyboard first, so the keyboard closes when a request is sent.
        hideKeyboard();
        return new ResponseListener() {
            @Override public void onSucceed(AbstractResponse response) {
                // With a success intent, that screen is opened and the dialog is left to
                // onDestroy, which runs after this activity is finished below. Without one, the
                // dialog is dismissed here.
                if (getSuccessIntent() != null) {
                    startActivity(getSuccessIntent());
                } else {
                    progressDialog.dismiss();
                }
                finishAllActivities();
            }

            @Override
            public void onFailed(FailureCause cause) {
                progressDialog.dismiss();
                // CANCEL and IGNORE close the dialog silently. Every other cause shows an error
                // dialog with that cause's message resource.
                if (cause != FailureCause.CANCEL && cause != FailureCause.IGNORE) {
                    ErrorDialog.newInstance(cause.getMessageResId()).show(AbstractAuthorizationActivity.this);
                }

            }
        };
    }

    /**
     * Asks the shared finish service to close the slide show, login and registration screens, then
     * closes this one, so the flow is dismissed together.
     */
    protected void finishAllActivities() {
        getActivityFinishService().finishActivity(this, SlideShowActivity.class);
        getActivityFinishService().finishActivity(this, LoginActivity.class);
        getActivityFinishService().finishActivity(this, RegisterActivity.class);
        finish();
    }

    @Override protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (getProgressDialog() != null) {
            getProgressDialog().dismiss();
        }
        super.onDestroy();
    }

    public TransparentProgressDialog getProgressDialog() {
        return progressDialog;
    }

    Intent getSuccessIntent() {
        return successIntent;
    }

    static ActivityFinishService getActivityFinishService() {
        return activityFinishService == null ? new ActivityFinishService() : activityFinishService;
    }

    public UserAccountService getUserAccountService() {
        return userAccountService;
    }

    void hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private GoogleAccountService getGoogleAccountService() {
        // Obtained through the user account service created in onCreate, so this is only usable
        // after onCreate.
        return getUserAccountService().getGoogleAccountService(this);
    }

    protected void setUnderline(TextView textView, int stringRes) {
        SpannableString content = new SpannableString(getString(stringRes));
        // The underline spans the whole text, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textView.setText(content);
    }

    protected boolean isSkipable() {
        Bundle bundle = getIntent().getExtras();
        // && binds tighter than ?:, so a missing bundle or a missing key yields false without
        // reading the extra.
        return bundle != null && bundle.keySet().contains("IS_SKIPABLE") ? (Boolean) getIntent().getExtras().get("IS_SKIPABLE") : false;
    }

    protected void setupGooglePlusButton() {
        final ImageButton googleLoginButton = (ImageButton) findViewById(R.id.login_google_btn);
        int isResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AbstractAuthorizationActivity.this);
        // When Play Services is unavailable (any result other than SUCCESS), the Google button
        // stays visible but is disabled and drawn at half opacity. Layouts without the button are
        // skipped.
        if (googleLoginButton != null && isResult != ConnectionResult.SUCCESS) {
            googleLoginButton.setEnabled(false);
            googleLoginButton.setAlpha(0.5f);
        }
    }

    protected void hideFacebookAndGoogleButtons() {
        // Each button is hidden only if the current layout contains it.
        ImageButton google = (ImageButton) findViewById(R.id.login_google_btn);
        if (google != null) {
            google.setVisibility(View.GONE);
        }
        ImageButton facebook = (ImageButton) findViewById(R.id.login_facebook_btn);
        if (facebook != null) {
            facebook.setVisibility(View.GONE);
        }
    }
}
