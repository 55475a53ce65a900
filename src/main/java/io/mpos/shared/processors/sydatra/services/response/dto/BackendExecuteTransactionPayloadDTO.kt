/*
 * Holds a mutable, kotlinx-serializable set of optional transaction details, each a nested object
 * or plain value that may be absent.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.transactions.TransactionWorkflowType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode to null or false; the
 * boolean uses the serialized key "shopperAidSelection".
 */
@Serializable
data class BackendExecuteTransactionPayloadDTO(
    var cardPresent: BackendExecuteTransactionCardPresentDTO? = null,
    var dcc: BackendDccStatusDTO? = null,
    var workflow: TransactionWorkflowType? = null,
    var avs: BackendAvsDetailsDTO? = null,
    var alternativePaymentMethod: BackendTransactionAlternativePaymentMethodDTO? = null,
    var localTimeZone: String? = null,
    var reader: BackendReaderDataDTO? = null,
    var encryptedData: BackendEncryptedDataDTO? = null,
    var giftCard: BackendGiftCardDataDTO? = null,
    @SerialName("shopperAidSelection")
    var isShopperAidSelection: Boolean = false,
    var interacAccountType: String? = null,
    var selectedLanguage: String? = null,
)
