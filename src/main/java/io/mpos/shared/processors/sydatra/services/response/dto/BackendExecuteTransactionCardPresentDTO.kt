/*
 * Holds the card-present details of a transaction for kotlinx serialization: card identifiers,
 * entry mode, encrypted blocks, ICC data, reader data and verification outcomes. Every property is
 * nullable and defaults to null, so a key that is absent on decoding leaves its property null.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.processors.sydatra.services.response.CardHolderPresenceType
import io.mpos.shared.serialization.NonEmptyStringSerializer
import kotlinx.serialization.Serializable

/**
 * Only maskedAccountNumber uses a custom serializer, NonEmptyStringSerializer; all other
 * properties use the default serializers. Properties are var, so callers can change them after
 * decoding.
 */
@Serializable
data class BackendExecuteTransactionCardPresentDTO(
    var paymentScheme: String? = null,
    @Serializable(NonEmptyStringSerializer::class) var maskedAccountNumber: String? = null,
    var maskedTrack2: String? = null,
    var mode: String? = null,
    var fallbackReason: String? = null,
    var iccData: BackendExecuteTransactionIccDataDTO? = null,
    var sred: BackendExecuteTransactionEncryptedDataDTO? = null,
    var pin: BackendExecuteTransactionEncryptedDataDTO? = null,
    var mac: BackendExecuteTransactionEncryptedDataDTO? = null,
    var verificationMethod: String? = null,
    var expiryMonth: String? = null,
    var expiryYear: String? = null,
    var reader: BackendExecuteTransactionReaderDataDTO? = null,
    var bypassedVerificationMethods: Set<String>? = null,
    var cardHolderPresence: CardHolderPresenceType? = null
) {
}
