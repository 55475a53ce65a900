/*
 * States read by the card-detection switch; each one selects which interfaces are armed and which
 * prompt is shown.
 */
package io.mpos.core.common.obfuscated;

public enum DetectionState {
    CARD_NOT_SUPPORTED,
    WAITING_FOR_CARD,
    WAITING_FOR_CARD_ICC_ONLY,
    WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE,
    INSERT_REQUIRED,
    MAGSTRIPE_FALLBACK_ALLOWED,
    WAITING_FOR_CARD_ZERO_CVM_REQUIRED
}
