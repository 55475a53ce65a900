/*
 * Adds to the success/cancel/failure listener one callback that delivers an operation result
 * together with a ContactlessFallback.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.core.common.obfuscated.ContactlessFallback;

public interface GenericOperationSuccessCancelUpgradeFailureListener<O, D> extends GenericOperationSuccessCancelFailureListener<O, D> {
    void onOperationUpgrade(O operationSuccess, ContactlessFallback fallback);
}
