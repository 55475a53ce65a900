package io.mpos.shared.accessories.modules.listener;

import io.mpos.errors.MposError;

/**
 * Receives the error of a failed operation, together with the object that ran it.
 */
public interface GenericOperationFailureListener<O> {
    void onOperationFailure(O operator, MposError error);
}
