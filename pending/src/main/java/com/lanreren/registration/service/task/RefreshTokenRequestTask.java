/*
 * Task for the refresh path: it posts a RefreshTokenRequest and parses the reply as
 * RegisterResponse, the same response type used by registration.
 */
package com.lanreren.registration.service.task;

import com.lanreren.registration.entity.RefreshTokenRequest;
import com.lanreren.registration.entity.RegisterResponse;
import com.lanreren.registration.service.listener.ResponseListener;

public class RefreshTokenRequestTask extends AbstractRequestTask<RegisterResponse> {

    private final RefreshTokenRequest RefreshTokenRequest;

    public RefreshTokenRequestTask(ResponseListener responseListener, RefreshTokenRequest request) {
        // Passes the fixed path up to the base constructor; the request is stored afterward.
        super(responseListener, "/app/rest/user/refresh");
        this.RefreshTokenRequest = request;
    }

    @Override
    protected String getRequestBody() {
        // The first argument is the field, and the class literal names the type of the same name.
        return gson.toJson(RefreshTokenRequest, RefreshTokenRequest.class);
    }

    @Override
    protected Class<RegisterResponse> getResponseClass() {
        return RegisterResponse.class;
    }
}
