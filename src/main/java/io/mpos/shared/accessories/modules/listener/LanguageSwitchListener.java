package io.mpos.shared.accessories.modules.listener;

/**
 * Outcome of switching the terminal language; a success hands back the Locale switched to.
 */
public interface LanguageSwitchListener extends GenericOperationSuccessFailureListener<Object, Object> {
}
