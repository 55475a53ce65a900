package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.components.interaction.AbortReason;

/**
 * Receives the language (a Locale) the shopper selected, an error, or the reason the selection was
 * aborted.
 */
public interface LanguageSelectionListener extends GenericOperationSuccessFailureListener<Object, Object> {
    void aborted(AbortReason abortReason);
}
