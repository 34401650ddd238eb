/*
 * Task for the merge path: it posts a MergeAccountsRequest and parses the reply as
 * MergeAccountsResponse through the shared base flow.
 */
package com.lanreren.registration.service.task;

import com.lanreren.registration.entity.MergeAccountsRequest;
import com.lanreren.registration.entity.MergeAccountsResponse;
import com.lanreren.registration.service.listener.ResponseListener;

public class MergeAccountsTask extends AbstractRequestTask<MergeAccountsResponse> {

    private final MergeAccountsRequest mergeAccountsRequest;

    /**
     * The listener receives onSucceed only when the reply has a null or "0" errorCode.
     */
    public MergeAccountsTask(ResponseListener responseListener, MergeAccountsRequest mergeAccountsRequest) {
        super(responseListener, "/app/rest/user/merge");
        this.mergeAccountsRequest = mergeAccountsRequest;
    }

    @Override
    protected String getRequestBody() {
        // Serialized by declared type with the gson instance inherited from the base class.
        return gson.toJson(mergeAccountsRequest, MergeAccountsRequest.class);
    }

    @Override
    protected Class<MergeAccountsResponse> getResponseClass() {
        return MergeAccountsResponse.class;
    }
}
