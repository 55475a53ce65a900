package io.mpos.accessories.components.printer;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.transactions.receipts.PrintLayout;
import io.mpos.transactions.receipts.Receipt;

/**
 * AccessoryFamily.supportsComponent reports PRINTER only for the MOCK family.
 */
public interface PrinterAccessoryComponent extends AccessoryComponent {

    PrinterAccessoryComponentState getState();

    /**
     * Prints the given receipt.
     *
     * @param receipt          The receipt to be printed.
     * @param receiptPrintingListener A callback to be informed about the result of the print operation.
     */
    void printReceipt(final Receipt receipt, final ReceiptPrintingListener receiptPrintingListener);

    /**
     * Prints an already prepared layout. The result goes through the same listener type as the
     * Receipt overload.
     */
    void printReceipt(final PrintLayout printLayout, final ReceiptPrintingListener receiptPrintingListener);
}
