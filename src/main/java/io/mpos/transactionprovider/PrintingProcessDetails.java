package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * The state of a receipt print, with texts to show and the error it failed with.
 */
public interface PrintingProcessDetails {

    PrintingProcessDetailsState getProcessState();

    PrintingProcessDetailsStateDetails getProcessDetails();

    String[] getInformation();

    MposError getError();

    Enum getState();

    Enum getStateDetails();
}
