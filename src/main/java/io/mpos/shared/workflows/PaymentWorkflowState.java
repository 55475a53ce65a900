package io.mpos.shared.workflows;

/**
 * The internal state of a payment workflow. It can be aborted only in PREPAYMENT.
 */
public enum PaymentWorkflowState {
    PREPAYMENT,
    IN_PAYMENT,
    POST_PAYMENT,
    ABORT
}
