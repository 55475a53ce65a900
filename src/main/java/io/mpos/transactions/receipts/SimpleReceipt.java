package io.mpos.transactions.receipts;

/**
 * The part of a receipt a print layout is built from: its line items and the flags that decide
 * which lines to print.
 */
public interface SimpleReceipt {

    ReceiptLineItem getReceiptLineItem(ReceiptLineItemKey key);

    boolean isTipIncluded();

    boolean isCashbackIncluded();

    boolean isSignatureLineRequired();
}
