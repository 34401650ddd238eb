/*
 * Skippable screen in the sign-in flow showing the email verification layout. The user can restart
 * registration from it, or leave with Back, which follows the shared success path. On phones it is
 * locked to portrait.
 */
package com.lanreren.registration.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.lanreren.registration.R;
import com.lanreren.registration.util.DeviceUtil;

public class EmailVerificationActivity extends AbstractAuthorizationActivity {

    public static Intent createIntent(Context context, Intent successIntent) {
        return buildIntent(context, successIntent, EmailVerificationActivity.class, true);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);
        getActivityFinishService().registerActivity(this);
        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void onClickRegister(View view) {
        // Registration opens as skippable with the same success intent. This screen closes so it
        // isn't left underneath.
        startActivity(RegisterActivity.createIntent(this, getSuccessIntent(), true));
        finish();
    }

    @Override public void onBackPressed() {
        // Back counts as success with no response: the success intent, if any, is opened and the
        // flow's screens are closed.
        getResponseListener().onSucceed(null);
        finish();
    }

}
