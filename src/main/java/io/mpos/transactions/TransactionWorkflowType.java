package io.mpos.transactions;

/**
 * Type of the workflow, used for the transaction processing.
 * */
public enum TransactionWorkflowType {
    /**
     * LocalizationToolbox.getInformation uses this value to adjust the status text.
     */
    UNKNOWN,
    POS,
    MOTO,
    ALTERNATIVE_PAYMENT_METHOD,
    GIFT_CARD,
    PAY_BY_LINK,
    EBT
}
