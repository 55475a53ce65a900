/*
 * Receives barcode scan progress through onStatusChanged and the final state through onCompleted,
 * each with the process and its details.
 */
package io.sydatra.payserver.server.service.sdk.listener;

import io.mpos.transactionprovider.BarcodeScanProcess;
import io.mpos.transactionprovider.BarcodeScanProcessDetails;

public interface GeneralProcessScanListener {

    void onStatusChanged(BarcodeScanProcess scanProcess, BarcodeScanProcessDetails details);

    void onCompleted(BarcodeScanProcess scanProcess, BarcodeScanProcessDetails details);
}
