package io.mpos.transactions.receipts

/**
 * A print layout that describes itself in full; [PrintLayout.getDescription] uses that text.
 */
interface PrintLayoutFactory {
    val fullDescription: String
}
