package io.mpos.shared.accessories.modules.listener;

/**
 * Adds onOperationBypass (e.g. a bypassed PIN entry) to the outcomes of the parent listener.
 */
public interface GenericOperationSuccessCancelBypassFailureListener<O, D> extends GenericOperationSuccessCancelFailureListener<O, D> {
    void onOperationBypass(O operator);
}
