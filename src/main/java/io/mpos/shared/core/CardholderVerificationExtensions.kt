/*
 * Converts two reader-specific CVM codes into the shared CardholderVerification enum: EMV CVM
 * results and the CVM in the Ingenico contactless output. Both functions use exhaustive when
 * expressions. Adding a constant to either source enum therefore stops compilation until a mapping
 * is chosen here.
 */
package io.mpos.shared.core

import io.mpos.tlv.references.Emv
import io.mpos.tlv.references.Ingenico

fun Emv.CardholderVerificationMethodResults.Cvm.cardholderVerification(): CardholderVerification? {
    return when (this) {
        Emv.CardholderVerificationMethodResults.Cvm.PinOfflineEnciphered -> CardholderVerification.PinOfflineEnciphered
        Emv.CardholderVerificationMethodResults.Cvm.PinOfflineEncipheredAndSignature -> CardholderVerification.PinOfflineEncipheredAndSignature
        Emv.CardholderVerificationMethodResults.Cvm.PinOfflinePlaintext -> CardholderVerification.PinOfflinePlaintext
        Emv.CardholderVerificationMethodResults.Cvm.PinOfflinePlaintextAndSignature -> CardholderVerification.PinOfflinePlaintextAndSignature
        Emv.CardholderVerificationMethodResults.Cvm.PinOnlineEnciphered -> CardholderVerification.PinOnlineEnciphered
        Emv.CardholderVerificationMethodResults.Cvm.Signature -> CardholderVerification.Signature
        Emv.CardholderVerificationMethodResults.Cvm.NoCvm -> CardholderVerification.NoCvm
        // Unknown has no shared counterpart, so this mapping returns null and callers must handle
        // an absent verification method.
        Emv.CardholderVerificationMethodResults.Cvm.Unknown -> null
    }
}

/**
 * Unlike the EMV mapping, this one has no null case, so every contactless CVM yields a value.
 */
fun Ingenico.ContactlessInformationOut.Cvm.cardholderVerification(): CardholderVerification {
    return when (this) {
        Ingenico.ContactlessInformationOut.Cvm.OnlinePin -> CardholderVerification.PinOnlineEnciphered
        // OdCvm comes only from this contactless mapping; the EMV mapping above never returns it.
        Ingenico.ContactlessInformationOut.Cvm.Odcvm -> CardholderVerification.OdCvm
        Ingenico.ContactlessInformationOut.Cvm.Signature -> CardholderVerification.Signature
        Ingenico.ContactlessInformationOut.Cvm.NoCvm -> CardholderVerification.NoCvm
    }
}
