/*
 * Extends SimpleReceipt with a named accessor for each standard receipt line, including the DCC
 * conversion lines. It also has lists of line items for the clearing, payment, merchant and footer
 * sections. The whole receipt can be rendered as one string through print() or as separate lines
 * through getLines(). The lookup by key and the tip, cashback and signature flags are redeclared
 * from SimpleReceipt.
 */
package io.mpos.transactions.receipts;

import java.util.List;

/**
 * A merchant or customer receipt of a transaction, as line items.
 */
public interface Receipt extends SimpleReceipt {

    ReceiptLineItem getReceiptType();

    ReceiptLineItem getTransactionType();

    ReceiptLineItem getSubject();

    ReceiptLineItem getIdentifier();

    ReceiptLineItem getAmountAndCurrency();

    ReceiptLineItem getDate();

    ReceiptLineItem getTime();

    ReceiptLineItem getStatusText();

    ReceiptLineItem getDccConvertedAmountAndCurrency();

    ReceiptLineItem getDccConversionRate();

    ReceiptLineItem getDccDisclaimer();

    ReceiptLineItem getDccMarkup();

    boolean isSignatureLineRequired();

    boolean isTipLineRequired();

    boolean isTipIncluded();

    boolean isCashbackIncluded();

    List<ReceiptLineItem> getClearingDetails();

    List<ReceiptLineItem> getPaymentDetails();

    List<ReceiptLineItem> getMerchantDetails();

    List<ReceiptLineItem> getReceiptFooters();

    ReceiptLineItem getReceiptLineItem(ReceiptLineItemKey key);

    ReceiptLineItem getReceiptLineItemOrNullObject(ReceiptLineItemKey key);

    String print();

    List<String> getLines();
}
