/*
 * Reasons passed to notifyUpgrade: CONTACTLESS on user opt-out, CVM_LIMIT_ZERO for the zero-CVM
 * state.
 */
package io.mpos.core.common.obfuscated;

public enum ContactlessFallback {
    CONTACTLESS,
    CONTACTLESS_CVM_LIMIT_ZERO
}
