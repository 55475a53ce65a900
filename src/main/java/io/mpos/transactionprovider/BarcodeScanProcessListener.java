package io.mpos.transactionprovider;

/**
 * Receives the progress and the result of a barcode scan.
 */
public interface BarcodeScanProcessListener {

    void onStatusChanged(BarcodeScanProcess process, BarcodeScanProcessDetails processDetails);

    void onCompleted(BarcodeScanProcess process, BarcodeScanProcessDetails processDetails);
}
