/*
 * Callback pair for one request: onFailed carries a FailureCause, onSucceed carries the parsed
 * response.
 */
package com.lanreren.registration.service.listener;

import com.lanreren.registration.entity.AbstractResponse;
import com.lanreren.registration.service.FailureCause;

public interface ResponseListener<TaskResponse extends AbstractResponse> {

    void onFailed(FailureCause failureCause);

    void onSucceed(TaskResponse response);
}
