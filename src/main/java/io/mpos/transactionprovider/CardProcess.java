/*
 * Gives the card data read so far and lets the caller ask to stop reading.
 */
package io.mpos.transactionprovider;

import io.mpos.transactions.CardDetails;

/**
 * A running card read.
 */
public interface CardProcess {

    CardDetails getCardDetails();

    boolean requestAbort();

    boolean canBeAborted();
}
