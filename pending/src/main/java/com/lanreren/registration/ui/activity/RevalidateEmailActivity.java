/*
 * Screen for resending the verification email. It is prefilled from the EMAIL extra, checks the
 * address and asks the account service to resend the link. Success shows a long toast and closes
 * only this screen; failures use the base handling. The user can also switch to registration,
 * opened as a skippable screen.
 */
package com.lanreren.registration.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanreren.registration.R;
import com.lanreren.registration.entity.AbstractResponse;
import com.lanreren.registration.service.FailureCause;
import com.lanreren.registration.service.listener.ResponseListener;
import com.lanreren.registration.util.DeviceUtil;

public class RevalidateEmailActivity extends AbstractAuthorizationActivity {

    private EditText emailEdit;

    /**
     * Only the email is passed; no success intent or skip extras are added.
     */
    public static Intent createIntent(Context context, String email) {
        Intent intent = new Intent(context, RevalidateEmailActivity.class);
        intent.putExtra("EMAIL", email);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revalidate_email);

        emailEdit = (EditText) findViewById(R.id.revalidate_email);
        emailEdit.setText(getIntent().getStringExtra("EMAIL"));

        if (!DeviceUtil.isTablet(RevalidateEmailActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void onClickSendValidationEmail(View view) {
        if (validationService.isNotEmpty(emailEdit).isEmail(emailEdit).isValid()) {
            getProgressDialog().show();
            String email = emailEdit.getText().toString();
            getUserAccountService().revalidate(email, getResponseListener());
        }
    }

    public void onClickRegister(View view) {
        startActivity(RegisterActivity.createIntent(RevalidateEmailActivity.this, getSuccessIntent(), true));
        // Finishing here removes this screen, so Back from registration does not return to it.
        finish();
    }

    @Override public ResponseListener getResponseListener() {
        return new ResponseListener() {
            @Override public void onSucceed(AbstractResponse response) {
                // A Toast outlives the activity, so the message stays visible after finish() below
                // closes the screen.
                Toast.makeText(RevalidateEmailActivity.this, getString(R.string.verification_link_has_been_sent), Toast.LENGTH_LONG).show();
                getProgressDialog().dismiss();
                finish();
            }

            @Override public void onFailed(FailureCause cause) {
                // Reuses the base failure handling through a new base listener, which also hides
                // the keyboard.
                RevalidateEmailActivity.super.getResponseListener().onFailed(cause);
            }
        };
    }

}
