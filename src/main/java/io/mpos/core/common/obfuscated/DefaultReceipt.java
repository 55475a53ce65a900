/*
 * Collects receipt line items in an insertion-ordered map keyed by ReceiptLineItemKey. The fixed
 * getters look up single entries in that map, and print renders every entry in the order it was
 * first added. Each add method for clearing, payment, merchant or footer items puts the item both
 * into the map and into its own category list, so the category getters return read-only views
 * while the map still holds the item. The signature and tip flags are set from outside, and print
 * appends blank fields for them. lines is a separate string list that setLines replaces whole.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.receipts.Receipt;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DefaultReceipt implements Receipt {

    /**
     * LinkedHashMap keeps first-insertion order. Putting a key again replaces the value but leaves
     * the entry at its original position in print output.
     */
    private Map<ReceiptLineItemKey, ReceiptLineItem> lineItemsByKey;
    /**
     * These lists hold the same objects as the map, but they are only appended to. If two items
     * share a key, both stay in a list while the map keeps only the later one.
     */
    private List<ReceiptLineItem> clearingDetails;
    private List<ReceiptLineItem> paymentDetails;
    private List<ReceiptLineItem> merchantDetails;
    private List<ReceiptLineItem> receiptFooters;
    private List<String> lines;
    private boolean signatureLineRequired;
    private boolean tipLineRequired;
    private boolean tipIncluded;

    public DefaultReceipt() {
        super();
        lineItemsByKey = new LinkedHashMap<>();
        clearingDetails = new ArrayList<>();
        paymentDetails = new ArrayList<>();
        merchantDetails = new ArrayList<>();
        receiptFooters = new ArrayList<>();
        lines = new ArrayList<>();
    }

    @Override
    public ReceiptLineItem getReceiptType() {
        return lineItemsByKey.get(ReceiptLineItemKey.RECEIPT_TYPE);
    }

    @Override
    public ReceiptLineItem getTransactionType() {
        return lineItemsByKey.get(ReceiptLineItemKey.TRANSACTION_TYPE);
    }

    @Override
    public ReceiptLineItem getSubject() {
        return lineItemsByKey.get(ReceiptLineItemKey.SUBJECT);
    }

    @Override
    public ReceiptLineItem getIdentifier() {
        return lineItemsByKey.get(ReceiptLineItemKey.IDENTIFIER);
    }

    @Override
    public ReceiptLineItem getAmountAndCurrency() {
        return lineItemsByKey.get(ReceiptLineItemKey.AMOUNT_AND_CURRENCY);
    }

    @Override
    public ReceiptLineItem getDate() {
        return lineItemsByKey.get(ReceiptLineItemKey.DATE);
    }

    @Override
    public ReceiptLineItem getTime() {
        return lineItemsByKey.get(ReceiptLineItemKey.TIME);
    }

    @Override
    public ReceiptLineItem getStatusText() {
        return lineItemsByKey.get(ReceiptLineItemKey.STATUS_TEXT);
    }

    @Override
    public ReceiptLineItem getDccConvertedAmountAndCurrency() {
        return lineItemsByKey.get(ReceiptLineItemKey.DCC_CONVERTED_AMOUNT_AND_CURRENCY);
    }

    @Override
    public ReceiptLineItem getDccConversionRate() {
        return lineItemsByKey.get(ReceiptLineItemKey.DCC_CONVERSION_RATE);
    }

    @Override
    public ReceiptLineItem getDccDisclaimer() {
        return lineItemsByKey.get(ReceiptLineItemKey.DCC_DISCLAIMER);
    }

    @Override
    public ReceiptLineItem getDccMarkup() {
        return lineItemsByKey.get(ReceiptLineItemKey.DCC_MARKUP);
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
        // Cashback is derived only from whether that key has an entry; the item's content is not
        // inspected and there is no separate flag.
        return lineItemsByKey.containsKey(ReceiptLineItemKey.CASHBACK_AMOUNT_AND_CURRENCY);
    }

    @Override
    public List<ReceiptLineItem> getClearingDetails() {
        // The unmodifiable view wraps the live list, so items added later through
        // addClearingDetail appear in a list already handed out.
        return Collections.unmodifiableList(clearingDetails);
    }

    @Override
    public List<ReceiptLineItem> getPaymentDetails() {
        return Collections.unmodifiableList(paymentDetails);
    }

    @Override
    public List<ReceiptLineItem> getMerchantDetails() {
        return Collections.unmodifiableList(merchantDetails);
    }

    @Override
    public List<ReceiptLineItem> getReceiptFooters() {
        return Collections.unmodifiableList(receiptFooters);
    }

    @Override
    public ReceiptLineItem getReceiptLineItem(final ReceiptLineItemKey key) {
        // A null key returns null without a lookup, and getReceiptLineItemOrNullObject then turns
        // that into the null item.
        if (key == null) {
            return null;
        }
        return lineItemsByKey.get(key);
    }

    @Override
    public String print() {
        StringBuilder builder = new StringBuilder();
        // Each entry becomes label, ":\t", value and a newline, and an empty label or value is
        // skipped. For example, label AMOUNT with value 10.00 EUR yields "AMOUNT:\t10.00 EUR\n",
        // and an entry with both empty yields just "\n". Label and value must be non-null because
        // length() is called on them.
        for (ReceiptLineItem lineItem : lineItemsByKey.values()) {
            if (lineItem.getLabel().length() > 0) {
                builder.append(lineItem.getLabel()).append(":\t");
            }
            if (lineItem.getValue().length() > 0) {
                builder.append(lineItem.getValue());
            }
            builder.append("\n");
        }

        // The signature and tip fields are appended after all line items, signature first.
        if(isSignatureLineRequired()) {
            builder.append("\nSIGNATURE: _________________\n");
        }

        if(isTipLineRequired()) {
            builder.append("\nTIP   : ___________________\n ");
            builder.append("\nTOTAL : ___________________\n ");
        }
        return builder.toString();
    }

    @Override
    public ReceiptLineItem getReceiptLineItemOrNullObject(final ReceiptLineItemKey key) {
        ReceiptLineItem receiptLineItem = getReceiptLineItem(key);
        if (receiptLineItem != null) {
            return receiptLineItem;
        }
        // Falls back to the companion's null line item instead of returning null, both for absent
        // keys and for a null key.
        return ReceiptLineItem.Companion.getNullReceiptLineItem();
    }

    @Override
    public List<String> getLines() {
        // Wraps whatever list setLines stored last. That list is the caller's own object, so the
        // caller's later changes show through; a null stored there makes this call throw.
        return Collections.unmodifiableList((lines));
    }

    public void addLineItem(final ReceiptLineItem lineItem) {
        // Replaces any item already stored under the same key, but does not remove the replaced
        // item from a category list it was added to.
        lineItemsByKey.put(lineItem.getKey(), lineItem);
    }

    public void addClearingDetail(ReceiptLineItem clearingDetail) {
        addLineItem(clearingDetail);
        clearingDetails.add(clearingDetail);
    }

    public void addPaymentDetail(ReceiptLineItem paymentDetail) {
        addLineItem(paymentDetail);
        paymentDetails.add(paymentDetail);
    }

    public void addMerchantDetail(ReceiptLineItem merchantDetail) {
        addLineItem(merchantDetail);
        merchantDetails.add(merchantDetail);
    }

    public void addReceiptFooter(ReceiptLineItem receiptFooter) {
        addLineItem(receiptFooter);
        receiptFooters.add(receiptFooter);
    }

    public void setSignatureLineRequired(final boolean signatureLineRequired) {
        this.signatureLineRequired = signatureLineRequired;
    }

    public void setTipLineRequired(final boolean tipLineRequired) {
        this.tipLineRequired = tipLineRequired;
    }

    public void setLines(final List<String> lines) {
        this.lines = lines;
    }

    public void setTipIncluded(final boolean tipIncluded) {
        this.tipIncluded = tipIncluded;
    }
}
