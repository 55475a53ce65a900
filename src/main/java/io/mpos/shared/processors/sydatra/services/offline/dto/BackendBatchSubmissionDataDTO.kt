/*
 * Batch submission payload pairing an identifier with its submitted transactions.
 */
package io.mpos.shared.processors.sydatra.services.offline.dto

import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so decoding accepts input missing either one.
 */
@Serializable
data class BackendBatchSubmissionDataDTO(val identifier: String? = null,
                                            val transactions: List<BackendSubmittedTransactionDTO>? = null)
