/*
 * Gives access to a running barcode scan: the reader it uses, the scanned result and its state,
 * and lets the caller ask to stop it.
 */
package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.barcode.BarcodeDetails;

/**
 * A running barcode scan.
 */
public interface BarcodeScanProcess {

    Accessory getAccessory();

    BarcodeDetails getBarcodeDetails();

    boolean requestAbort();

    boolean canBeAborted();

    BarcodeScanProcessDetails getDetails();
}
