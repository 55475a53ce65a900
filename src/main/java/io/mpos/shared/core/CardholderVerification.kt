/*
 * Lists the cardholder verification methods that EMV and contactless reader results are mapped to.
 */
package io.mpos.shared.core

enum class CardholderVerification {
    PinOfflineEnciphered,
    PinOfflineEncipheredAndSignature,
    PinOfflinePlaintext,
    PinOfflinePlaintextAndSignature,
    PinOnlineEnciphered,
    Signature,
    NoCvm,
    OdCvm
}
