/*
 * Bundles a payment's scheme, verification method, card read mode and raw data map into one value.
 */
package io.mpos.core.common.obfuscated

internal data class PaymentVerificationDetails(
    val transactionId: String,
    val paymentScheme: String,
    val verificationMethod: String,
    val source: CardReadMode,
    val allData: Map<String, Any>
) {
    enum class CardReadMode {
        ICC,
        NFC_ICC
    }
}
