/*
 * Task for the loginFb path: it serializes a LoginWithFacebookRequest and expects a
 * LoginWithFacebookResponse, with every other step handled by the base class.
 */
package com.lanreren.registration.service.task;

import com.lanreren.registration.entity.LoginWithFacebookRequest;
import com.lanreren.registration.entity.LoginWithFacebookResponse;
import com.lanreren.registration.service.listener.ResponseListener;

public class LoginWithFacebookRequestTask extends AbstractRequestTask<LoginWithFacebookResponse> {

    private final LoginWithFacebookRequest loginWithFacebookRequest;

    /**
     * Stores the request for later serialization; only the path and the two types differ from the
     * other login tasks.
     */
    public LoginWithFacebookRequestTask(ResponseListener responseListener, LoginWithFacebookRequest loginWithFacebookRequest) {
        super(responseListener, "/app/rest/user/loginFb");
        this.loginWithFacebookRequest = loginWithFacebookRequest;
    }

    @Override
    protected String getRequestBody() {
        // The explicit class argument makes Gson serialize by the declared type.
        return gson.toJson(loginWithFacebookRequest, LoginWithFacebookRequest.class);
    }

    @Override
    protected Class<LoginWithFacebookResponse> getResponseClass() {
        return LoginWithFacebookResponse.class;
    }
}
