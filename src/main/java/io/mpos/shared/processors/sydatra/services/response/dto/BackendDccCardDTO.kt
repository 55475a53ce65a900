package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Card data sent with a DCC lookup. Absent keys decode as null.
 */
@Serializable
data class BackendDccCardDTO(
    var mode: String? = null,
    var paymentScheme: String? = null,
    var reader: BackendExecuteTransactionReaderDataDTO? = null,
    var sred: BackendExecuteTransactionEncryptedDataDTO? = null,
    var maskedAccountNumber: String? = null,
)
