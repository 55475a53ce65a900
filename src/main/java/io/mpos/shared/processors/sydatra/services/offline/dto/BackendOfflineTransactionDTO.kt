/*
 * Carries one transaction record for kotlinx serialization, grouping its parameters, card-present
 * data, attachments, status details and refunds; every property is nullable and defaults to null.
 */
package io.mpos.shared.processors.sydatra.services.offline.dto

import io.mpos.shared.processors.sydatra.services.response.dto.BackendExecuteTransactionCardPresentDTO
import io.mpos.shared.processors.sydatra.services.response.dto.BackendStatusDetailsDTO
import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when any key is absent; the MutableList lets callers append
 * refunds to a decoded record in place.
 */
@Serializable
data class BackendOfflineTransactionDTO (
        val configuration: String? = null,
        val identifier: String? = null,
        val created: String? = null,
        val parameters: BackendTransactionParametersDTO? = null,
        val cardPresent: BackendExecuteTransactionCardPresentDTO? = null,
        val attachments: BackendOfflineAttachmentsDTO? = null,
        val statusDetails: BackendStatusDetailsDTO? = null,
        val refundTransactions: MutableList<BackendOfflineRefundTransactionDTO>? = null
)
