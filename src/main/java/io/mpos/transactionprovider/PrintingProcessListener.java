package io.mpos.transactionprovider;

/**
 * Receives the progress and the result of a receipt print.
 */
public interface PrintingProcessListener {

    void onStatusChanged(PrintingProcess process, PrintingProcessDetails details);

    void onCompleted(PrintingProcess process, PrintingProcessDetails details);
}
