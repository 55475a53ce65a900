/*
 * Builds a receipt from receipt line items. Each item passed to an addTo method is indexed by its
 * key in an insertion-ordered map, and the three group methods also append it to their group list.
 * The typed getters look up single items by key, while the group lists and text lines are handed
 * out read-only. print() renders the keyed map in insertion order, then optional tip and signature
 * lines.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReceiptData {

    /*
     * Helpful data
     */

    private Map<ReceiptLineItemKey, ReceiptLineItemData> data = new LinkedHashMap<>();

    /*
     * Line groups
     */

    private List<ReceiptLineItemData> clearingDetails = new ArrayList<>();
    /**
     * Group lists keep every item passed in, including null items and items with no key, which the
     * keyed map skips.
     */
    private List<ReceiptLineItemData> paymentDetails = new ArrayList<>();
    private List<ReceiptLineItemData> merchantDetails = new ArrayList<>();

    /*
     * Additional data
     */

    private boolean signatureLineRequired;
    /**
     * Both flags default to false; print() appends the tip line before the signature line.
     */
    private boolean tipLineRequired;

    /**
     * Free text lines kept apart from the keyed items; print() does not use them.
     */
    private List<String> lines = new ArrayList<>();

    /*
     * Interface
     */

    @JsonIgnore
    public ReceiptLineItemData getReceiptType() {
        // Each typed getter returns null when no item with that key has been added.
        return data.get(ReceiptLineItemKey.RECEIPT_TYPE);
    }

    @JsonIgnore
    public ReceiptLineItemData getTransactionType() {
        return data.get(ReceiptLineItemKey.TRANSACTION_TYPE);
    }

    @JsonIgnore
    public ReceiptLineItemData getSubject() {
        return data.get(ReceiptLineItemKey.SUBJECT);
    }

    @JsonIgnore
    public ReceiptLineItemData getIdentifier() {
        return data.get(ReceiptLineItemKey.IDENTIFIER);
    }

    @JsonIgnore
    public ReceiptLineItemData getAmountAndCurrency() {
        return data.get(ReceiptLineItemKey.AMOUNT_AND_CURRENCY);
    }

    @JsonIgnore
    public ReceiptLineItemData getDate() {
        return data.get(ReceiptLineItemKey.DATE);
    }

    @JsonIgnore
    public ReceiptLineItemData getTime() {
        return data.get(ReceiptLineItemKey.TIME);
    }

    @JsonIgnore
    public ReceiptLineItemData getStatusText() {
        return data.get(ReceiptLineItemKey.STATUS_TEXT);
    }

    @JsonIgnore
    public ReceiptLineItemData getDccConversionRate() {
        return data.get(ReceiptLineItemKey.DCC_CONVERSION_RATE);
    }

    @JsonIgnore
    public ReceiptLineItemData getDccConvertedAmountAndCurrency() {
        return data.get(ReceiptLineItemKey.DCC_CONVERTED_AMOUNT_AND_CURRENCY);
    }

    @JsonIgnore
    public ReceiptLineItemData getDccDisclaimer() {
        return data.get(ReceiptLineItemKey.DCC_DISCLAIMER);
    }

    @JsonIgnore
    public ReceiptLineItemData getDccMarkup() {
        return data.get(ReceiptLineItemKey.DCC_MARKUP);
    }

    public boolean isSignatureLineRequired() {
        return signatureLineRequired;
    }

    /**
     * Returns the live map, not a read-only view, so callers can change what print() writes.
     */
    public Map<ReceiptLineItemKey, ReceiptLineItemData> getData() {
        return data;
    }

    /**
     * A read-only view over the live list: items added later still show through, but callers
     * cannot modify the list.
     */
    public List<ReceiptLineItemData> getClearingDetails() {
        return Collections.unmodifiableList(clearingDetails);
    }

    public List<ReceiptLineItemData> getPaymentDetails() {
        return Collections.unmodifiableList(paymentDetails);
    }

    public List<ReceiptLineItemData> getMerchantDetails() {
        return Collections.unmodifiableList(merchantDetails);
    }

    /**
     * Wraps whatever list setLines stored; if that was null, Collections.unmodifiableList throws
     * NullPointerException.
     */
    public List<String> getLines() {
        return Collections.unmodifiableList(lines);
    }

    /**
     * A null key returns null at once, without touching the map.
     */
    public ReceiptLineItemData getReceiptLineItem(ReceiptLineItemKey key) {
        if (key == null) {
            return null;
        }
        return data.get(key);
    }

    /**
     * An item labelled "Amount" with value "10.00" prints as "Amount:", a tab, "10.00" and a
     * newline; an item with neither label nor value still prints an empty line.
     */
    public String print() {
        StringBuilder retVal = new StringBuilder();
        // Walks the keyed map, so the order follows each key's first insertion: a re-added key
        // keeps its old place but shows the new item, and items held only in group lists are not
        // printed.
        for (ReceiptLineItemData line : this.data.values()) {
            // A null or empty label skips both the label and the tab, so an item with only a value
            // prints bare.
            if (line.getLabel() != null && line.getLabel().length() > 0) {
                retVal.append(line.getLabel()).append(":\t");
            }
            if (line.getValue() != null && line.getValue().length() > 0) {
                retVal.append(line.getValue());
            }
            retVal.append("\n");
        }
        if (this.isTipLineRequired()) {
            retVal.append("\nTip____________________________\n");
        }
        if (this.isSignatureLineRequired()) {
            retVal.append("\nSignature____________________________\n");
        }
        return retVal.toString();
    }

    /**
     * Bridge interface
     */

    public void addToData(ReceiptLineItemData item) {
        // Null items and items with a null key are dropped silently; a later item with the same
        // key replaces the earlier one in the map.
        if (item != null && item.getKey() != null) {
            data.put(item.getKey(), item);
        }
    }

    /**
     * The item is both indexed by key and appended here, so print() reaches it through the map
     * while the group list holds its own reference.
     */
    public void addToClearingDetails(ReceiptLineItemData item) {
        addToData(item);
        clearingDetails.add(item);
    }

    public void addToPaymentDetails(ReceiptLineItemData item) {
        addToData(item);
        paymentDetails.add(item);
    }

    public void addToMerchantDetails(ReceiptLineItemData item) {
        addToData(item);
        merchantDetails.add(item);
    }

    public void setSignatureLineRequired(boolean required) {
        this.signatureLineRequired = required;
    }

    public boolean isTipLineRequired() {
        return tipLineRequired;
    }

    public void setTipLineRequired(boolean tipLineRequired) {
        this.tipLineRequired = tipLineRequired;
    }

    /**
     * Stores the given list itself, and getLines wraps that same list, so later changes the caller
     * makes to it show through.
     */
    public void setLines(List<String> lines) {
        this.lines = lines;
    }

}
