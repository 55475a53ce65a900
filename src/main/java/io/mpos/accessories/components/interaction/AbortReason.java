package io.mpos.accessories.components.interaction;

/**
 * Why an interaction on the accessory ended without a result.
 */
public enum AbortReason {
    USER_ABORTED,
    TIMED_OUT
}
