package io.mpos.shared.communicationmodules;

import io.mpos.errors.MposError;

/**
 * Outcome of connecting, disconnecting or another step on an accessory link. onSuccess may carry
 * extra information, or null.
 */
public interface SuccessFailureListener {
    void onSuccess(Object extraInfo);

    void onFailure(MposError error);
}
