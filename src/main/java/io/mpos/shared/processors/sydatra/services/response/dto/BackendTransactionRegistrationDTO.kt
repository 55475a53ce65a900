/*
 * Holds the data of a backend transaction registration as one kotlinx-serializable data class,
 * with nested DTOs for transaction details and reader data. Every property is a nullable var that
 * defaults to null, so an instance can be created empty and filled in step by step.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.transactions.TransactionWorkflowType
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The amount goes through BigDecimalSerializer, and isAutoCapture is serialized under the name
 * autoCapture, while every other property uses its own name.
 */
@Serializable
data class BackendTransactionRegistrationDTO(

    @Serializable(with = BigDecimalSerializer::class)
    var amount: BigDecimal? = null,

    var currency: String? = null,

    var type: String? = null,

    @SerialName("autoCapture")
    var isAutoCapture: Boolean? = null,

    var mode: String? = null,

    var customIdentifier: String? = null,

    var subject: String? = null,

    var statementDescriptor: String? = null,

    var referencedTransactionIdentifier: String? = null,

    var details: BackendTransactionDetailsDTO? = null,

    var workflow: TransactionWorkflowType? = null,

    var localTimeZone: String? = null,

    var reader: BackendReaderDataDTO? = null
)
