/*
 * Holds a receipt line's key, label and value, and replaces a null value with a placeholder after
 * logging a warning.
 */
package io.mpos.transactions.receipts

import io.mpos.logger.logWarn

class ReceiptLineItem(val key: ReceiptLineItemKey = ReceiptLineItemKey.UNKNOWN, val label: String = "", value: String?) {
    companion object {
        const val TAG = "ReceiptLineItem"
        val nullReceiptLineItem : ReceiptLineItem = ReceiptLineItem(value = "")
    }

    val value: String

    init {
        if (value == null) {
            logWarn(TAG, "null passed as value to ReceiptLineItem $key")
        }
        // Null becomes the key text followed by ":null".
        this.value = value ?: "$key:null"
    }
}
