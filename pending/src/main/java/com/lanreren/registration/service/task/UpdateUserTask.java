/*
 * Task for the updateUser path: it posts an UpdateUserRequest and parses the reply as
 * UpdateUserResponse through the base request flow.
 */
package com.lanreren.registration.service.task;

import com.lanreren.registration.entity.UpdateUserRequest;
import com.lanreren.registration.entity.UpdateUserResponse;
import com.lanreren.registration.service.listener.ResponseListener;

public class UpdateUserTask extends AbstractRequestTask<UpdateUserResponse> {

    private final UpdateUserRequest updateUserRequest;

    public UpdateUserTask(ResponseListener responseListener, UpdateUserRequest updateUserRequest) {
        // Joins the fixed path to the host in the base constructor.
        super(responseListener, "/app/rest/user/updateUser");
        this.updateUserRequest = updateUserRequest;
    }

    @Override
    protected String getRequestBody() {
        // Called from doInBackground, so the request object is read on the worker thread.
        return gson.toJson(updateUserRequest, UpdateUserRequest.class);
    }

    @Override
    protected Class<UpdateUserResponse> getResponseClass() {
        return UpdateUserResponse.class;
    }
}
