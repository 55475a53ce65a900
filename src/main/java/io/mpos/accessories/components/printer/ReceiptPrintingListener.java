/*
 * Print result callback: success gets the layout, failure gets the layout and the error.
 */
package io.mpos.accessories.components.printer;

import io.mpos.errors.MposError;
import io.mpos.transactions.receipts.PrintLayout;

public interface ReceiptPrintingListener {
    public void success(PrintLayout printLayout);

    public void failure(PrintLayout printLayout, MposError error);
}
