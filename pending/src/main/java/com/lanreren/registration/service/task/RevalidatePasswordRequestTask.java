/*
 * Task for the revalidate path: it has the same request and response types as the reset task,
 * LoginResponse included, and differs only in the path.
 */
package com.lanreren.registration.service.task;

import com.lanreren.registration.entity.LoginResponse;
import com.lanreren.registration.entity.ResetPasswordRequest;
import com.lanreren.registration.service.listener.ResponseListener;

public class RevalidatePasswordRequestTask extends AbstractRequestTask<LoginResponse> {

    private final ResetPasswordRequest resetPasswordRequest;

    public RevalidatePasswordRequestTask(ResponseListener responseListener, ResetPasswordRequest resetPasswordRequest) {
        // The path alone separates this task from the reset task on the wire.
        super(responseListener, "/app/rest/user/revalidate");
        this.resetPasswordRequest = resetPasswordRequest;
    }

    @Override
    protected String getRequestBody() {
        // Serialized by the declared ResetPasswordRequest type with the inherited gson instance.
        return gson.toJson(resetPasswordRequest, ResetPasswordRequest.class);
    }

    @Override
    protected Class<LoginResponse> getResponseClass() {
        return LoginResponse.class;
    }
}
