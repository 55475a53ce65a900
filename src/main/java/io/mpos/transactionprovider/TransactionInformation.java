package io.mpos.transactionprovider;

import io.mpos.paymentdetails.ContactlessIndicatorState;

/**
 * Information about the running transaction for the integrating app.
 */
public interface TransactionInformation {

    ContactlessIndicatorState getContactlessIndicatorState();
}
