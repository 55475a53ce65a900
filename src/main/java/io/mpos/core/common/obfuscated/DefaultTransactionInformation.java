/*
 * Immutable value holding only a transaction's contactless indicator state, with shared instances
 * for the off and disabled states.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.transactionprovider.TransactionInformation;

public class DefaultTransactionInformation implements TransactionInformation {

    public static final DefaultTransactionInformation INDICATOR_OFF = new DefaultTransactionInformation(
            ContactlessIndicatorState.OFF);

    /**
     * DefaultTransactionProcessDetails uses this instance when a constructor gets no
     * TransactionInformation.
     */
    public static final DefaultTransactionInformation INDICATOR_DISABLED = new DefaultTransactionInformation(
            ContactlessIndicatorState.DISABLED);

    private final ContactlessIndicatorState indicatorState;

    public DefaultTransactionInformation(ContactlessIndicatorState indicatorState) {
        this.indicatorState = indicatorState;
    }

    @Override
    public ContactlessIndicatorState getContactlessIndicatorState() {
        return this.indicatorState;
    }

    @Override
    public String toString() {
        return "DefaultTransactionInformation{" +
                "contactlessIndicatorState=" + indicatorState +
                '}';
    }

}
