package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The ICC cryptograms sent with an execution, each as hex of flat TLV objects.
 */
@Serializable
data class BackendExecuteTransactionIccDataDTO(
    var arqc: String? = null,
    var aac: String? = null,
    var tc: String? = null,
)
