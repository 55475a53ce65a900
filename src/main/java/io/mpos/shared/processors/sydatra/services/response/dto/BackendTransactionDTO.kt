/*
 * Holds one transaction record as a serializable value, grouping its plain fields with nested
 * detail objects that each map one sub-object of the record. It has no behaviour of its own, and
 * every property is a mutable var, so any code holding an instance can change it after decoding.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.shared.serialization.DateSerializer
import java.math.BigDecimal
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Because every property has a default, a key missing from the input leaves that field null (false
 * for captured) and decoding still succeeds. amount, created and validUntil go through the named
 * custom serializers, which set their encoded form. previousTransaction nests this same type, so
 * one record can carry a chain of earlier transactions that ends at a null.
 */
@Serializable
data class BackendTransactionDTO(
    @Serializable(with = BigDecimalSerializer::class)
    var amount: BigDecimal? = null,
    var currency: String? = null,
    var type: String? = null,
    var internalTypeOverride: String? = null,
    var mode: String? = null,
    var status: String? = null,
    
    @Serializable(with = DateSerializer::class)
    var created: Date? = null,
    
    @Serializable(with = DateSerializer::class)
    var validUntil: Date? = null,
    var identifier: String? = null,
    var groupIdentifier: String? = null,
    var customIdentifier: String? = null,
    var subject: String? = null,
    var statementDescriptor: String? = null,
    var referencedTransactionIdentifier: String? = null,
    var captured: Boolean = false,
    var details: BackendTransactionDetailsDTO? = null,
    var processingDetails: BackendProcessingDetailsDTO? = null,
    var receiptDetails: BackendReceiptDetailsDTO? = null,
    var locationDetails: BackendLocationDetailsDTO? = null,
    var paymentDetails: BackendPaymentDetailsDTO? = null,
    var statusDetails: BackendStatusDetailsDTO? = null,
    var refundDetails: BackendRefundDetailsDTO? = null,
    var clearingDetails: BackendClearingDetailsDTO? = null,
    var cardDetails: BackendCardDetailsDTO? = null,
    var shopperDetails: BackendShopperDetailsDTO? = null,
    var previousTransaction: BackendTransactionDTO? = null,
    var dccDetails: BackendDccDTO? = null,
    var avsDetails: BackendAvsDetailsDTO? = null,
    var verificationResults: BackendTransactionVerificationResultsDTO? = null,
    var workflow: String? = null,
    var alternativePaymentMethod: BackendTransactionAlternativePaymentMethodDTO? = null,
    var createdTimeZoned: String? = null,
    var localTimeZone: String? = null,
    var giftCardDetails: BackendGiftCardDetailsDTO? = null,
    var encryptedData: BackendEncryptedDataDTO? = null,
    var typeDetails: BackendTransactionTypeDetailsDTO? = null,
    var incrementalAuthorizationDetails: BackendIncrementalAuthorizationDetailsDTO? = null,
    var reader: BackendReaderDTO? = null
)
