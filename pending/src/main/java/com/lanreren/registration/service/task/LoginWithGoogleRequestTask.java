/*
 * Task for the loginG path: it sends a LoginWithGoogleRequest and reads a LoginWithGoogleResponse;
 * posting, errors and callbacks come from the base class.
 */
package com.lanreren.registration.service.task;

import com.lanreren.registration.entity.LoginWithGoogleRequest;
import com.lanreren.registration.entity.LoginWithGoogleResponse;
import com.lanreren.registration.service.listener.ResponseListener;

public class LoginWithGoogleRequestTask extends AbstractRequestTask<LoginWithGoogleResponse> {

    private final LoginWithGoogleRequest loginWithGoogleRequest;

    /**
     * Passes the fixed path to the base constructor, which joins it to the host at once.
     */
    public LoginWithGoogleRequestTask(ResponseListener responseListener, LoginWithGoogleRequest loginWithGoogleRequest) {
        super(responseListener, "/app/rest/user/loginG");
        this.loginWithGoogleRequest = loginWithGoogleRequest;
    }

    @Override
    protected String getRequestBody() {
        // Runs in doInBackground, so the request is read when the task executes, not when it is
        // built.
        return gson.toJson(loginWithGoogleRequest, LoginWithGoogleRequest.class);
    }

    @Override
    protected Class<LoginWithGoogleResponse> getResponseClass() {
        return LoginWithGoogleResponse.class;
    }
}
