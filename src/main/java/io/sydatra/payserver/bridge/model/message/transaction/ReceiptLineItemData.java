/*
 * Mutable message model for one receipt line, identified by a ReceiptLineItemKey and carrying a
 * label and a value. Each field has a getter and a setter, and toString quotes the label and the
 * value.
 */
package io.sydatra.payserver.bridge.model.message.transaction;

import io.mpos.transactions.receipts.ReceiptLineItemKey;

/**
 * One receipt line as carried in a message: the key that identifies it, a label and a value.
 */
public class ReceiptLineItemData {

    /**
     * Stored as given; nothing here checks the key against the label or the value.
     */
    private ReceiptLineItemKey key;
    private String label;
    private String value;

    public ReceiptLineItemKey getKey() {
        return key;
    }

    public void setKey(ReceiptLineItemKey key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ReceiptLineItemData{" +
                "key=" + key +
                ", label='" + label + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
