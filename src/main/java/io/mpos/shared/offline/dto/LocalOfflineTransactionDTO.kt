/*
 * Groups a transaction's receipt, parameters, card-present data, attachments, status and refunds,
 * reusing backend DTO types, with plain strings for configuration, identifier and creation time,
 * into one kotlinx-serializable record.
 */
package io.mpos.shared.offline.dto

import io.mpos.shared.processors.sydatra.services.offline.dto.BackendOfflineAttachmentsDTO
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendOfflineRefundTransactionDTO
import io.mpos.shared.processors.sydatra.services.offline.dto.BackendTransactionParametersDTO
import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionCardPresentDTO
import io.mpos.shared.processors.sydatra.services.response.dto.BackendReceiptDetailsDTO
import io.mpos.shared.processors.sydatra.services.response.dto.BackendStatusDetailsDTO
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so decoding accepts input that omits any field.
 * A null refundTransactions stays distinct from an empty list. The created value is kept as a raw
 * string and is never parsed or checked.
 */
@Serializable
data class LocalOfflineTransactionDTO(
    val receiptDetails: BackendReceiptDetailsDTO? = null,
    val configuration: String? = null,
    val identifier: String? = null,
    val created: String? = null,
    val parameters: BackendTransactionParametersDTO? = null,
    val cardPresent: BackendExecuteTransactionCardPresentDTO? = null,
    val attachments: BackendOfflineAttachmentsDTO? = null,
    val statusDetails: BackendStatusDetailsDTO? = null,
    val refundTransactions: List<BackendOfflineRefundTransactionDTO>? = null
)
