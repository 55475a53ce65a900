/*
 * Kinds of action a transaction can wait on, with NONE when nothing is pending.
 */
package io.mpos.transactions;

public enum TransactionAction {
    NONE,
    CUSTOMER_SIGNATURE,
    CUSTOMER_IDENTIFICATION,
    APPLICATION_SELECTION,
    CREDIT_DEBIT_SELECTION,
    DCC_SELECTION,
    ACCOUNT_SELECTION,
    LANGUAGE_SELECTION,
    SURCHARGE_SELECTION
}
