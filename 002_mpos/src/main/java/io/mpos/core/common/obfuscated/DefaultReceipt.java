/*
 * Assembles a receipt from key-tagged line items and renders it as text. Every item goes into one
 * insertion-ordered map keyed by its ReceiptLineItemKey, and that map backs the single-item
 * getters and print. The addXxxItem methods also append the item to one of four section lists. The
 * signature, tip and tip-included flags are set separately, while the cashback and surcharge
 * checks come from whether an item with that key exists. A separate list of plain text lines is
 * stored and exposed, and no other method reads it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DefaultReceipt implements Receipt {

    /**
     * LinkedHashMap keeps first-insertion order, which is the order print writes in. Adding a
     * second item with an existing key replaces the stored item but keeps the key's original
     * position.
     */
    private Map<ReceiptLineItemKey, ReceiptLineItem> lineItemsByKey = new LinkedHashMap<>();

    /**
     * The section lists only grow and keep every item added, so after a duplicate key they can
     * hold an item the map no longer returns.
     */
    private List<ReceiptLineItem> clearingDetailsItems = new ArrayList<>();
    private List<ReceiptLineItem> paymentDetailsItems = new ArrayList<>();
    private List<ReceiptLineItem> merchantDetailsItems = new ArrayList<>();
    private List<ReceiptLineItem> receiptFooterItems = new ArrayList<>();

    private List<String> lines = new ArrayList<>();

    private boolean signatureLineRequired;
    private boolean tipLineRequired;
    /**
     * Changed only through setTipIncluded; unlike isCashbackIncluded and isSurchargeIncluded, it
     * does not depend on the line items.
     */
    private boolean tipIncluded;

    public DefaultReceipt() {}

    @Override
    public ReceiptLineItem getReceiptType() {
        return lineItemsByKey.get(ReceiptLineItemKey.RECEIPT_TYPE);
    }

    public ReceiptLineItem getTransactionType() {
        return lineItemsByKey.get(ReceiptLineItemKey.TRANSACTION_TYPE);
    }

    public ReceiptLineItem getSubject() {
        return lineItemsByKey.get(ReceiptLineItemKey.SUBJECT);
    }

    @Override
    public ReceiptLineItem getIdentifier() {
        return lineItemsByKey.get(ReceiptLineItemKey.IDENTIFIER);
    }

    public ReceiptLineItem getAmountAndCurrency() {
        return lineItemsByKey.get(ReceiptLineItemKey.AMOUNT_AND_CURRENCY);
    }

    public ReceiptLineItem getDate() {
        return lineItemsByKey.get(ReceiptLineItemKey.DATE);
    }

    public ReceiptLineItem getTime() {
        return lineItemsByKey.get(ReceiptLineItemKey.TIME);
    }

    public ReceiptLineItem getStatusText() {
        return lineItemsByKey.get(ReceiptLineItemKey.STATUS_TEXT);
    }

    public ReceiptLineItem getDccConvertedAmountAndCurrency() {
        return lineItemsByKey.get(ReceiptLineItemKey.DCC_CONVERTED_AMOUNT_AND_CURRENCY);
    }

    public ReceiptLineItem getDccConversionRate() {
        return lineItemsByKey.get(ReceiptLineItemKey.DCC_CONVERSION_RATE);
    }

    public ReceiptLineItem getDccDisclaimer() {
        return lineItemsByKey.get(ReceiptLineItemKey.DCC_DISCLAIMER);
    }

    public ReceiptLineItem getDccMarkup() {
        return lineItemsByKey.get(ReceiptLineItemKey.DCC_MARKUP);
    }

    public ReceiptLineItem getSurchargeAmountAndCurrency() {
        return lineItemsByKey.get(ReceiptLineItemKey.SURCHARGE_AMOUNT_AND_CURRENCY);
    }

    @Override
    public boolean isSignatureLineRequired() {
        return signatureLineRequired;
    }

    @Override
    public boolean isTipLineRequired() {
        return tipLineRequired;
    }

    @Override
    public boolean isTipIncluded() {
        return tipIncluded;
    }

    @Override
    public boolean isCashbackIncluded() {
        return getReceiptLineItem(ReceiptLineItemKey.CASHBACK_AMOUNT_AND_CURRENCY) != null;
    }

    @Override
    public boolean isSurchargeIncluded() {
        return getReceiptLineItem(ReceiptLineItemKey.SURCHARGE_AMOUNT_AND_CURRENCY) != null;
    }

    /**
     * Returns a read-only view, not a copy, so items added later through addClearingDetailsItem
     * show up in a list obtained earlier; the other section getters behave the same way.
     */
    public List<ReceiptLineItem> getClearingDetails() {
        return Collections.unmodifiableList(clearingDetailsItems);
    }

    public List<ReceiptLineItem> getPaymentDetails() {
        return Collections.unmodifiableList(paymentDetailsItems);
    }

    public List<ReceiptLineItem> getMerchantDetails() {
        return Collections.unmodifiableList(merchantDetailsItems);
    }

    public List<ReceiptLineItem> getReceiptFooters() {
        return Collections.unmodifiableList(receiptFooterItems);
    }

    public ReceiptLineItem getReceiptLineItem(ReceiptLineItemKey key) {
        // A null key returns null instead of being passed to the map.
        if (key == null) return null;

        return lineItemsByKey.get(key);
    }

    /**
     * Writes one line per mapped item: "label:\t" only when the label is non-empty, then the value
     * when non-empty, then a newline, so an item with both empty still yields a blank line. The
     * signature placeholder, then the tip and total placeholders, follow according to the flags.
     * Example: label "Amount" and value "10.00" produce "Amount:\t10.00\n".
     */
    public String print() {
        StringBuilder stringBuilder = new StringBuilder();

        Collection<ReceiptLineItem> receiptLineItems = lineItemsByKey.values();

        for (ReceiptLineItem receiptLineItem : receiptLineItems) {
            if (receiptLineItem.getLabel().length() > 0) {
                stringBuilder.append(receiptLineItem.getLabel()).append(":\t");
            }

            if (receiptLineItem.getValue().length() > 0) {
                stringBuilder.append(receiptLineItem.getValue());
            }

            stringBuilder.append("\n");
        }

        if (isSignatureLineRequired()) {
            stringBuilder.append("\nSIGNATURE: _________________\n");
        }

        if (isTipLineRequired()) {
            stringBuilder.append("\nTIP   : ___________________\n ");
            stringBuilder.append("\nTOTAL : ___________________\n ");
        }

        return stringBuilder.toString();
    }

    /**
     * Lets callers use the result without a null check, because a missing key yields the
     * companion's fallback item instead of null.
     */
    public ReceiptLineItem getReceiptLineItemOrNullObject(ReceiptLineItemKey key) {
        ReceiptLineItem receiptLineItem = getReceiptLineItem(key);
        if (receiptLineItem != null) {
            return receiptLineItem;

        }

        return ReceiptLineItem.Companion.getNullReceiptLineItem();
    }

    /**
     * Wraps whatever list setLines last stored, so changes the caller makes to that list later are
     * visible through this view.
     */
    public List<String> getLines() {
        return Collections.unmodifiableList(this.lines);
    }

    /**
     * Registers the item only in the key map and in no section list.
     */
    public void addLineItem(ReceiptLineItem lineItem) {
        lineItemsByKey.put(lineItem.getKey(), lineItem);
    }

    /**
     * Registers the item in the map first and then in its section, so it is reachable both by key
     * and through getClearingDetails.
     */
    public void addClearingDetailsItem(ReceiptLineItem lineItem) {
        addLineItem(lineItem);
        clearingDetailsItems.add(lineItem);
    }

    public void addPaymentDetailsItem(ReceiptLineItem lineItem) {
        addLineItem(lineItem);
        paymentDetailsItems.add(lineItem);
    }

    public void addMerchantDetailsItem(ReceiptLineItem lineItem) {
        addLineItem(lineItem);
        merchantDetailsItems.add(lineItem);
    }

    public void addReceiptFooterItem(ReceiptLineItem lineItem) {
        addLineItem(lineItem);
        receiptFooterItems.add(lineItem);
    }

    public void setSignatureLineRequired(boolean signatureLineRequired) {
        this.signatureLineRequired = signatureLineRequired;
    }

    public void setTipLineRequired(boolean tipLineRequired) {
        this.tipLineRequired = tipLineRequired;
    }

    /**
     * Stores the given list itself; if null is stored, getLines throws, because
     * Collections.unmodifiableList rejects null.
     */
    public void setLines(List<String> lines) {
        this.lines = lines;
    }

    public void setTipIncluded(boolean tipIncluded) {
        this.tipIncluded = tipIncluded;
    }
}
