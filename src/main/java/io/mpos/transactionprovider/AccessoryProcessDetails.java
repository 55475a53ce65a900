package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * The state of an accessory process, with texts to show and the error it failed with.
 */
public interface AccessoryProcessDetails {

    AccessoryProcessDetailsState getState();

    AccessoryProcessDetailsStateDetails getStateDetails();

    String[] getInformation();

    MposError getError();
}
