/*
 * Task for the reset path: it posts a ResetPasswordRequest and parses the reply as LoginResponse,
 * the same type as the login reply.
 */
package com.lanreren.registration.service.task;

import com.lanreren.registration.entity.LoginResponse;
import com.lanreren.registration.entity.ResetPasswordRequest;
import com.lanreren.registration.service.listener.ResponseListener;

public class ResetPasswordRequestTask extends AbstractRequestTask<LoginResponse> {

    private final ResetPasswordRequest resetPasswordRequest;

    public ResetPasswordRequestTask(ResponseListener responseListener, ResetPasswordRequest resetPasswordRequest) {
        // Shares its request type with the revalidate task; only this path differs.
        super(responseListener, "/app/rest/user/reset");
        this.resetPasswordRequest = resetPasswordRequest;
    }

    @Override
    protected String getRequestBody() {
        // Read at execution time in doInBackground, so the stored request must not be null by
        // then.
        return gson.toJson(resetPasswordRequest, ResetPasswordRequest.class);
    }

    @Override
    protected Class<LoginResponse> getResponseClass() {
        return LoginResponse.class;
    }
}
