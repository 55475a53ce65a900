/*
 * Links a running print to its receipt, the accessory and that accessory's printer component, and
 * lets the caller ask to stop it.
 */
package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.transactions.receipts.Receipt;

/**
 * A running receipt print.
 */
public interface PrintingProcess {

    Receipt getReceipt();

    Accessory getAccessory();

    PrinterAccessoryComponent getPrinterAccessoryComponent();

    boolean requestAbort();

    boolean canAbort();
}
