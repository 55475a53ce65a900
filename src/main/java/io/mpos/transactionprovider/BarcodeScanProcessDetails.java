package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * The state of a barcode scan, with texts to show and the error it failed with.
 */
public interface BarcodeScanProcessDetails {

    BarcodeScanState getState();

    BarcodeScanStateDetails getStateDetails();

    String[] getInformation();

    MposError getError();
}
