/*
 * Adds one callback to the generic success, cancel and failure listener, reporting an operation
 * together with the OperationUpgrade it moves to.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.core.common.obfuscated.OperationUpgrade;

public interface GenericOperationSuccessCancelUpgradeFailureListener<O, D> extends GenericOperationSuccessCancelFailureListener<O, D>{
    void onOperationUpgrade(O operation, OperationUpgrade operationUpgradeTo);
}
