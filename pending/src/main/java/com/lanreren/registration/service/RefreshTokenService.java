/*
 * Renews the stored account token by sending the current token through a background request task.
 * When this object is the listener, the returned token, validation flag and expiry are saved into
 * the same preferences that UserAccountService reads. The token sent comes from
 * UserAccountService.getToken, so the login slot that method picks is the one renewed.
 */
package com.lanreren.registration.service;

import android.content.SharedPreferences;

import com.lanreren.registration.entity.AbstractResponse;
import com.lanreren.registration.entity.RefreshTokenRequest;
import com.lanreren.registration.entity.RegisterResponse;
import com.lanreren.registration.service.listener.ResponseListener;
import com.lanreren.registration.service.task.RefreshTokenRequestTask;

public class RefreshTokenService implements ResponseListener{

    private final UserAccountService userAccountService;

    public RefreshTokenService(UserAccountService userAccountService) {

        this.userAccountService = userAccountService;
    }

    /**
     * Uses this object as the listener, so a successful result is saved by onSucceed and an
     * invalid-token failure logs the user out.
     */
    public void refresh(){
        refresh(this);
    }

    /**
     * When another listener is passed, this class's onSucceed and onFailed are not called, so
     * nothing is stored or cleared here.
     */
    public void refresh(ResponseListener responseListener){
        RefreshTokenRequest refreshTokenRequest=new RefreshTokenRequest();
        refreshTokenRequest.token=userAccountService.getToken();
        new RefreshTokenRequestTask(responseListener,refreshTokenRequest).execute();
    }

    @Override
    public void onSucceed(AbstractResponse response) {
        if(response instanceof RegisterResponse) {
            RegisterResponse registerResponse=(RegisterResponse)response;
            SharedPreferences.Editor edit = userAccountService.getPreferences().edit();
            if(userAccountService.isLoggedInWithNative()) {
                edit.putString("NATIVE_ACCOUNT_TOKEN", registerResponse.token);
                edit.putBoolean("VALIDATED",registerResponse.isValidated);

                // This reads the old VALIDATED value because the edit above has not been applied
                // yet, so merge runs only on a false-to-true change: for example, stored false and
                // response true.
                if(userAccountService.isNativeValidated()==false && registerResponse.isValidated==true){
                    userAccountService.getMergeAccountsService().merge(registerResponse.token, true, true);
                }
            }else if(userAccountService.isLoggedInWithFacebook()){
                edit.putString("FACEBOOK_DEEPER_TOKEN", registerResponse.token);
                edit.putBoolean("FACEBOOK_VALIDATED",registerResponse.isValidated);

            }else if(userAccountService.isLoggedInWithGoogle()){
                edit.putString("GOOGLE_DEEPER_TOKEN",registerResponse.token);
                edit.putBoolean("GOOGLE_VALIDATED",registerResponse.isValidated);
            }

            // Written whichever branch ran, even if no login slot matched.
            edit.putLong("ACCOUNT_TOKEN_VALID_TILL",registerResponse.validTill);
            edit.apply();
        }
    }

    @Override
    public void onFailed(FailureCause failureCause) {
        // Any other failure cause leaves the stored data untouched.
        if (failureCause == FailureCause.ERROR_INVALID_TOKEN) {
            userAccountService.logoutFromAll();
        }
    }
}
