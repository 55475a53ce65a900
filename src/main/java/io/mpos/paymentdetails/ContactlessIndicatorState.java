package io.mpos.paymentdetails;

/**
 * The state of the contactless indicator lights.
 */
public enum ContactlessIndicatorState {
    OFF,
    DISABLED
}
