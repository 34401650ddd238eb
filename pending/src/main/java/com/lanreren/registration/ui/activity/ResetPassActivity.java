/*
 * Password reset screen that is prefilled from the EMAIL extra, checks the address and asks the
 * account service to reset it. Unlike the base listener, success does not close the flow: it shows
 * an info dialog and closes only this screen once that dialog is dismissed. Failures use the base
 * handling.
 */
package com.lanreren.registration.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanreren.registration.R;
import com.lanreren.registration.entity.AbstractResponse;
import com.lanreren.registration.service.FailureCause;
import com.lanreren.registration.service.listener.ResponseListener;
import com.lanreren.registration.ui.dialog.AbstractDialog;
import com.lanreren.registration.ui.dialog.InfoDialog;
import com.lanreren.registration.util.DeviceUtil;

public class ResetPassActivity extends AbstractAuthorizationActivity {

    private EditText emailEdit;

    public static Intent createIntent(Context context) {
        // No success intent or skip extras are added, so here isSkipable() is false and
        // getSuccessIntent() returns null.
        return new Intent(context, ResetPassActivity.class);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass);

        emailEdit = (EditText) findViewById(R.id.reset_pass_email);
        // A missing EMAIL extra yields null, which leaves the field empty.
        emailEdit.setText(getIntent().getStringExtra("EMAIL"));

        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void onClickForgotPassword(View view) {
        if (validationService.isNotEmpty(emailEdit).isEmail(emailEdit).isValid()) {
            getProgressDialog().show();
            // The address is sent as typed, without the trimming the login screen applies.
            String email = emailEdit.getText().toString();
            getUserAccountService().reset(email, getResponseListener());
        }
    }

    @Override public ResponseListener getResponseListener() {
        return new ResponseListener() {
            @Override public void onSucceed(AbstractResponse response) {
                getProgressDialog().dismiss();
                AbstractDialog abstractDialog = InfoDialog.newInstance(R.string.password_was_reset);
                abstractDialog.show(ResetPassActivity.this);
                // The screen closes only once the user dismisses the notice, so it stays visible
                // until then.
                abstractDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }

            @Override public void onFailed(FailureCause cause) {
                // Builds a new base listener to reuse its failure handling: dismiss the progress
                // dialog, then show an error unless the cause is CANCEL or IGNORE. Building it
                // also hides the keyboard.
                ResetPassActivity.super.getResponseListener().onFailed(cause);
            }
        };
    }

}
