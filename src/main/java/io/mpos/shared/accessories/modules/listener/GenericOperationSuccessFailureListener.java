package io.mpos.shared.accessories.modules.listener;

import io.mpos.errors.MposError;

/**
 * Receives either the result or the error of an operation, together with the object that ran it.
 */
public interface GenericOperationSuccessFailureListener<O, D> {
    void onOperationSuccess(O operator, D data);

    void onOperationFailure(O operator, MposError error);
}
