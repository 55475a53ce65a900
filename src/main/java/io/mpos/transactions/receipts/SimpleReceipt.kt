package io.mpos.transactions.receipts

/**
 * Returns the line item stored under the given [ReceiptLineItemKey], or null if it is not
 * present in the [SimpleReceipt].
 */
fun SimpleReceipt.get(key: ReceiptLineItemKey) = getReceiptLineItem(key).also {
    // also returns the looked-up value unchanged, so a missing item still reaches the caller as
    // null.
    if (it == null) {
        "Missing field $key"
    }
}
