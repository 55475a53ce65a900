package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.transactions.TransactionWorkflowType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A transaction registered and executed in one call. The workflow goes under "workflow", as in the
 * registration and execution payloads. Absent keys decode as null.
 */
@Serializable
data class BackendRegisterAndExecuteTransactionDTO(
    var identifier: String? = null,
    var parameters: BackendTransactionRegistrationDTO? = null,
    var alternativePaymentMethod: BackendTransactionAlternativePaymentMethodDTO? = null,
    @SerialName("workflow")
    var workflowType: TransactionWorkflowType? = null,
    var reader: BackendReaderDataDTO? = null,
    var localTimeZone: String? = null,
)
