package io.mpos.shared.accessories.modules.listener;

/**
 * Receives the successful result of an operation, together with the object that ran it.
 */
public interface GenericOperationSuccessListener<O, D> {
    void onOperationSuccess(O operator, D data);
}
