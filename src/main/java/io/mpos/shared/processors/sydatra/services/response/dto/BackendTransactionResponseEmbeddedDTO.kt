package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The "_embedded" part of a transaction answer: the receipts and the reader's features.
 */
@Serializable
data class BackendTransactionResponseEmbeddedDTO(
    var merchantReceipt: BackendTransactionReceiptDTO? = null,
    var customerReceipt: BackendTransactionReceiptDTO? = null,
    var readerFeatures: ReaderFeatures? = null,
) {
    /**
     * What the reader supports beyond payments; absent flags read as false.
     */
    @Serializable
    data class ReaderFeatures(
        var sdkLogExtraction: Boolean = false,
    )
}
