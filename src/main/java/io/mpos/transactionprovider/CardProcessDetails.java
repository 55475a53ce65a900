package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * The state of a card read, with texts to show and the error it failed with.
 */
public interface CardProcessDetails {

    CardProcessDetailsState getProcessState();

    CardProcessDetailsStateDetails getProcessDetails();

    String[] getInformation();

    MposError getError();
}
