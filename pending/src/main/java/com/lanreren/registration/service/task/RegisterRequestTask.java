/*
 * Task for the new-user path: it serializes a RegisterRequest and parses the reply as
 * RegisterResponse, leaving transport and error mapping to the base class.
 */
package com.lanreren.registration.service.task;

import com.lanreren.registration.entity.RegisterRequest;
import com.lanreren.registration.entity.RegisterResponse;
import com.lanreren.registration.service.listener.ResponseListener;

public class RegisterRequestTask extends AbstractRequestTask<RegisterResponse> {

    private final RegisterRequest registerRequest;

    public RegisterRequestTask(ResponseListener responseListener, RegisterRequest registerRequest) {
        // An error code of "2" in the reply reaches the listener as ERROR_EMAIL_ALREADY_EXISTS.
        super(responseListener, "/app/rest/user/new");
        this.registerRequest = registerRequest;
    }

    @Override
    protected String getRequestBody() {
        // Runs on the worker thread as the first step of the request.
        return gson.toJson(registerRequest, RegisterRequest.class);
    }

    @Override
    protected Class<RegisterResponse> getResponseClass() {
        return RegisterResponse.class;
    }
}
