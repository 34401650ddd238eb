/*
 * Task for the login path: it posts a LoginRequest as JSON and parses the reply as LoginResponse.
 */
package com.lanreren.registration.service.task;

import com.lanreren.registration.entity.LoginRequest;
import com.lanreren.registration.entity.LoginResponse;
import com.lanreren.registration.service.listener.ResponseListener;

public class LoginRequestTask extends AbstractRequestTask<LoginResponse> {

    private final LoginRequest loginRequest;

    /**
     * The path is fixed here; the request object is kept and serialized later, when the task runs.
     */
    public LoginRequestTask(ResponseListener responseListener, LoginRequest loginRequest) {
        super(responseListener, "/app/rest/user/login");
        this.loginRequest = loginRequest;
    }

    @Override
    protected String getRequestBody() {
        // Serialized on the worker thread, so changes made to the request before execution are
        // included.
        return gson.toJson(loginRequest, LoginRequest.class);
    }

    @Override
    protected Class<LoginResponse> getResponseClass() {
        return LoginResponse.class;
    }
}
