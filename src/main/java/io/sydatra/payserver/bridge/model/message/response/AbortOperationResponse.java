/*
 * Response holding one AbortStatus behind a getter and setter; the status is null until it is set.
 */
package io.sydatra.payserver.bridge.model.message.response;

import io.sydatra.payserver.bridge.model.server.AbortStatus;

public class AbortOperationResponse {

    public AbortStatus getAbortStatus() {
        return abortStatus;
    }

    public void setAbortStatus(AbortStatus abortStatus) {
        this.abortStatus = abortStatus;
    }

    private AbortStatus abortStatus;
}
