package io.mpos.transactionprovider;

/**
 * Receives the progress and the result of a card read.
 */
public interface ReadCardProcessListener {

    void onStatusChanged(CardProcess process, CardProcessDetails details);

    void onCompleted(CardProcess process, CardProcessDetails details);
}
