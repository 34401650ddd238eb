/*
 * Manages login state in the default shared preferences, covering native registration and login,
 * Google and Facebook login, logout and token lookup. Register and login send request tasks with
 * this object as the listener. onSucceed stores the returned token, validation flag and expiry in
 * the slot for the response type, starts an account merge, then forwards the result to the
 * listener saved from the latest call. The Google, Facebook, token-refresh and merge services are
 * created lazily on first use. isLoggedIn combines the three token slots with the stored expiry
 * time.
 */
package com.lanreren.registration.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lanreren.registration.entity.AbstractResponse;
import com.lanreren.registration.entity.LoginRequest;
import com.lanreren.registration.entity.LoginWithFacebookResponse;
import com.lanreren.registration.entity.LoginWithGoogleResponse;
import com.lanreren.registration.entity.RegisterRequest;
import com.lanreren.registration.entity.RegisterResponse;
import com.lanreren.registration.entity.ResetPasswordRequest;
import com.lanreren.registration.service.listener.ResponseListener;
import com.lanreren.registration.service.task.LoginRequestTask;
import com.lanreren.registration.service.task.RegisterRequestTask;
import com.lanreren.registration.service.task.ResetPasswordRequestTask;
import com.lanreren.registration.service.task.RevalidatePasswordRequestTask;

/**
 * Logic behind registering and login
 */
public class UserAccountService implements ResponseListener<AbstractResponse> {
    /**
     * Shared by register, login, loginWithGoogle and loginWithFacebook; each call replaces it, so
     * only the latest caller receives the forwarded result.
     */
    private ResponseListener responseListener;

    private final SharedPreferences preferences;
    private GoogleAccountService googleAccountService;
    private FacebookAccountService facebookAccountService;

    private RefreshTokenService refreshTokenService;
    private MergeAccountsService mergeAccountsService;

    public UserAccountService(Context context) {

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void register(String name, String surname, String email, String pass, boolean subscribe, ResponseListener responseListener) {
        this.responseListener = responseListener;
        // Both email and password are lowercased before being stored and sent, so "Secret" and
        // "secret" produce the same request.
        email=email.toLowerCase();
        pass=pass.toLowerCase();
        saveEmailAndPassword(email, pass);

        RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.name = name;
        registerRequest.familyName = surname;
        registerRequest.email = email;
        registerRequest.password = pass;
        registerRequest.subscribe = subscribe;

        // The task reports to this object rather than to the caller; onSucceed stores the token
        // first and then forwards the result.
        new RegisterRequestTask(this, registerRequest).execute();
    }


    public void login(String email, String pass,ResponseListener responseListener) {
        this.responseListener = responseListener;

        email=email.toLowerCase();
        pass=pass.toLowerCase();
        saveEmailAndPassword(email,pass);

        LoginRequest loginRequest = new LoginRequest(email, pass);

        new LoginRequestTask(this, loginRequest).execute();
    }

    public void logoutFromNative(){
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove("NATIVE_ACCOUNT_TOKEN");
        edit.remove("EMAIL");
        edit.remove("PASSWORD");
        edit.remove("VALIDATED");
        edit.apply();
    }

    /**
     * Unlike register and login, the caller's listener goes straight to the task, so these results
     * are not stored and the shared listener field is not changed.
     */
    public void reset(String email, ResponseListener responseListener){
        new ResetPasswordRequestTask(responseListener, new ResetPasswordRequest(email)).execute();
    }

    public void revalidate(String email, ResponseListener responseListener){
        new RevalidatePasswordRequestTask(responseListener, new ResetPasswordRequest(email)).execute();
    }

    public boolean isLoggedIn(){
        boolean isLoggedIn = (isLoggedInWithNative() || isLoggedInWithGoogle() || isLoggedInWithFacebook());

        // A stored token alone is not enough; for example, a Google token whose expiry time has
        // already passed gives false.
        return isLoggedIn && !isExpired();
    }

    public boolean isLoggedInWithNative(){
        return !TextUtils.isEmpty(getNativeToken());
    }

    public boolean isLoggedInWithFacebook() {
        return !TextUtils.isEmpty(getFacebookToken());
    }

    public boolean isLoggedInWithGoogle() {
        return !TextUtils.isEmpty(getGoogleToken());
    }

    @Override
    public void onSucceed(AbstractResponse responseResult) {
        if(responseResult instanceof RegisterResponse) {
            RegisterResponse registrationResult=(RegisterResponse)responseResult;

            SharedPreferences.Editor edit = preferences.edit();

            // Once the account is validated, the stored password key is removed.
            if(registrationResult.isValidated){
                edit.remove("PASSWORD");
            }

            boolean isNative;
            // The Facebook and Google subtype checks come before the native fallback, so any other
            // RegisterResponse, including plain registration and login, is stored as native.
            if(registrationResult instanceof LoginWithFacebookResponse){
                isNative=false;
                edit.putString("FACEBOOK_DEEPER_TOKEN", registrationResult.token);
                edit.putBoolean("FACEBOOK_VALIDATED", registrationResult.isValidated);
            }else if(registrationResult instanceof LoginWithGoogleResponse){
                isNative=false;
                edit.putString("GOOGLE_DEEPER_TOKEN", registrationResult.token);
                edit.putBoolean("GOOGLE_VALIDATED",registrationResult.isValidated);
            }else {
                isNative=true;
                edit.putString("NATIVE_ACCOUNT_TOKEN", registrationResult.token);
                edit.putBoolean("VALIDATED", registrationResult.isValidated);
            }

            // Merge starts before the edits are applied, and it receives the new token and flags
            // as arguments.
            getMergeAccountsService().merge(registrationResult.token, isNative, registrationResult.isValidated);

            edit.putLong("ACCOUNT_TOKEN_VALID_TILL", registrationResult.validTill);
            edit.apply();
        }

        // Forwarded for every response type, including responses that are not a RegisterResponse
        // and so stored nothing.
        if(responseListener!=null)
            responseListener.onSucceed(responseResult);
    }

    @Override
    public void onFailed(FailureCause failureCause) {
        if(responseListener!=null)
            responseListener.onFailed(failureCause);
    }

    public void loginWithGoogle(Activity activity, ResponseListener responseListener) {
        this.responseListener=responseListener;

        // The Google service is built once with the first Activity passed in and reused
        // afterwards, including by getGoogleAccountService.
        if(googleAccountService ==null) {
            googleAccountService = new GoogleAccountService(preferences, activity, this);
        }else{
            googleAccountService.getGoogleApiClient().c();
        }
        // Reset on every attempt, whether the service was just created or reused.
        googleAccountService.signinInProgress=false;
        if(!googleAccountService.getGoogleApiClient().e()) {
            googleAccountService.getGoogleApiClient().b();
        }
    }

    public void loginWithFacebook(Activity activity, ResponseListener responseListener){
        this.responseListener=responseListener;
        // Facebook login reports to this object, so its result reaches onSucceed and is stored
        // like the other logins.
        FacebookAccountService facebookService = getFacebookAccountService();
        facebookService.login(activity, this);
    }

    public void logoutFromAll(){
        logoutFromNative();
        clearGoogleUserData();
        clearFacebookUserData();
    }

    public void logoutFormFacebook(Activity activity,ResponseListener responseListener){
        // Local Facebook data is removed before the provider logout is requested.
        clearFacebookUserData();
        getFacebookAccountService().logout(activity,responseListener);
    }

    public void logoutFromGoogle(Activity activity,ResponseListener responseListener){
        clearGoogleUserData();
        getGoogleAccountService(activity).logout(responseListener);
    }

    public GoogleAccountService getGoogleAccountService(Activity activity) {
        if(googleAccountService==null){
            googleAccountService = new GoogleAccountService(preferences, activity, this);
        }

        return googleAccountService;
    }

    public boolean isNativeValidated(){
        return preferences.getBoolean("VALIDATED",false);
    }

    public boolean isAnyAccountValidated(){
        return isNativeValidated() || preferences.getBoolean("GOOGLE_VALIDATED",false) || preferences.getBoolean("FACEBOOK_VALIDATED",false);
    }

    public String getPassword() {
        return preferences.getString("PASSWORD", "");
    }

    public String getEmail() {
        return preferences.getString("EMAIL", "");
    }

    public FacebookAccountService getFacebookAccountService() {
        if(facebookAccountService==null)
            facebookAccountService=new FacebookAccountService(preferences);

        return facebookAccountService;
    }

    /**
     * Prefers native, then Google, then Facebook, and treats empty strings as missing; for
     * example, native "" and Google "g" gives "g", and no token at all gives null.
     */
    public String getToken() {
        String nativeToken = getNativeToken();
        String googleToken = getGoogleToken();
        String facebookToken = getFacebookToken();
        if(TextUtils.isEmpty(nativeToken)){
            if(!TextUtils.isEmpty(googleToken)){
                nativeToken=googleToken;
            }else if(!TextUtils.isEmpty(facebookToken)){
                nativeToken=facebookToken;
            }else {
                nativeToken=null;
            }
        }

        return nativeToken;
    }

    public String getNativeToken() {
        return preferences.getString("NATIVE_ACCOUNT_TOKEN", null);
    }

    public String getFacebookToken() {
        return preferences.getString("FACEBOOK_DEEPER_TOKEN", null);
    }

    public String getGoogleToken() {
        return preferences.getString("GOOGLE_DEEPER_TOKEN", null);
    }

    private Long getTokenValidTill() {
        // Returns -1 when no expiry has been stored, which isExpired treats as expired.
        return preferences.getLong("ACCOUNT_TOKEN_VALID_TILL", -1);
    }

    /**
     * Writes only the EMAIL key; the pass argument is not stored here.
     */
    private void saveEmailAndPassword(String email, String pass) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("EMAIL", email);
        edit.apply();
    }

    /**
     * Package-private, so only classes in this package can set the expiry directly.
     */
    void setTokenValidTill(long validTill){
        SharedPreferences.Editor editor=preferences.edit();
        editor.putLong("ACCOUNT_TOKEN_VALID_TILL",validTill);
        editor.apply();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public RefreshTokenService getRefreshTokenService() {
        if(refreshTokenService ==null){
            refreshTokenService =new RefreshTokenService(this);
        }
        return refreshTokenService;
    }

    private boolean isExpired() {
        // Compares the expiry in epoch milliseconds; for example, a stored 1000 with a current
        // time of 2000 counts as expired.
        return getTokenValidTill() == -1 || getTokenValidTill()<System.currentTimeMillis();
    }

    private void clearGoogleUserData(){
        SharedPreferences.Editor edit= preferences.edit();
        edit.remove("GOOGLE_DEEPER_TOKEN");
        edit.remove("GOOGLE_TOKEN");
        edit.remove("GOOGLE_EMAIL");
        edit.remove("GOOGLE_VALIDATED");
        edit.apply();
    }

    public void clearFacebookUserData() {
        SharedPreferences.Editor edit= preferences.edit();
        edit.remove("FACEBOOK_DEEPER_TOKEN");
        edit.remove("FACEBOOK_TOKEN");
        edit.remove("FACEBOOK_VALIDATED");
        edit.apply();
    }

    public MergeAccountsService getMergeAccountsService() {
        if(mergeAccountsService==null)
            mergeAccountsService=new MergeAccountsService(this);
        return mergeAccountsService;
    }
}
