/*
 * Holds a backend transaction receipt decoded with kotlinx.serialization, where each labeled slot
 * (amounts, date, status, DCC data) is one BackendReceiptLineItemDTO. Grouped sections such as
 * merchant, payment and clearing details and footers are lists of items, and lines holds plain
 * strings.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that carries any subset of keys still decodes, with
 * absent entries left null or false. The flags' JSON keys come from their SerialName values, not
 * their is-prefixed property names.
 */
@Serializable
data class BackendTransactionReceiptDTO(
    var receiptType: BackendReceiptLineItemDTO?=null,
    var transactionType: BackendReceiptLineItemDTO?=null,
    var identifier: BackendReceiptLineItemDTO?=null,
    var amountAndCurrency: BackendReceiptLineItemDTO?=null,
    var date: BackendReceiptLineItemDTO?=null,
    var time: BackendReceiptLineItemDTO?=null,
    var statusText: BackendReceiptLineItemDTO?=null,
    var subject: BackendReceiptLineItemDTO?=null,
    var includedTipAmountAndCurrency: BackendReceiptLineItemDTO?=null,
    var purchaseAmountAndCurrency: BackendReceiptLineItemDTO?=null,
    var cashbackAmountAndCurrency: BackendReceiptLineItemDTO?=null,
    var totalAmountAndCurrency: BackendReceiptLineItemDTO?=null,
    var dccConvertedAmountAndCurrency: BackendReceiptLineItemDTO?=null,
    var dccConversionRate: BackendReceiptLineItemDTO?=null,
    var dccDisclaimer: BackendReceiptLineItemDTO?=null,
    var dccMarkup: BackendReceiptLineItemDTO?=null,
    var merchantDetails: List<BackendReceiptLineItemDTO>?=null,
    var paymentDetails: List<BackendReceiptLineItemDTO>?=null,
    var clearingDetails: List<BackendReceiptLineItemDTO>?=null,
    var receiptFooters: List<BackendReceiptLineItemDTO>?=null,
    var lines: List<String>?=null,
    @SerialName("signatureLineRequired") var isSignatureLineRequired: Boolean = false,
    @SerialName("tipLineRequired") var isTipLineRequired: Boolean = false,
    @SerialName("tipIncluded") var isTipIncluded: Boolean = false,
)
