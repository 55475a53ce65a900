package io.mpos.shared.accessories.modules.listener;

/**
 * Adds onOperationCancel to the outcomes of the parent listener.
 */
public interface GenericOperationSuccessCancelFailureListener<O, D> extends GenericOperationSuccessFailureListener<O, D> {
    void onOperationCancel(O operator);
}
