/*
 * Translates card-read sources between the public PaymentDetailsSource values and the CardReadMode
 * nested in PaymentVerificationDetails, in both directions, as a stateless singleton.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.PaymentVerificationDetails.CardReadMode
import io.mpos.paymentdetails.PaymentDetailsSource

internal object PaymentSourceMapper {
/**
 * ICC and NFC_ICC each map to the CardReadMode constant of the same name, so passing the result
 * back through toPaymentDetailsSource returns the original source.
 */
fun toInternalSource(source: PaymentDetailsSource?): CardReadMode =
    when (source) {
        PaymentDetailsSource.ICC -> CardReadMode.ICC
        PaymentDetailsSource.MAGNETIC_STRIPE -> TODO()
        PaymentDetailsSource.MANUAL -> TODO()
        PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK -> TODO()
        PaymentDetailsSource.NFC_ICC -> CardReadMode.NFC_ICC
        PaymentDetailsSource.UNKNOWN -> TODO()
        PaymentDetailsSource.NFC_MAGSTRIPE -> TODO()
        PaymentDetailsSource.QR_CODE -> TODO()
        PaymentDetailsSource.BARCODE -> TODO()
        null -> TODO()
    }

/**
 * With no else branch, this when compiles only while ICC and NFC_ICC cover every CardReadMode
 * value, so adding a mode forces a branch here.
 */
fun toPaymentDetailsSource(source: CardReadMode): PaymentDetailsSource =
    when (source) {
        CardReadMode.ICC -> PaymentDetailsSource.ICC
        CardReadMode.NFC_ICC -> PaymentDetailsSource.NFC_ICC
    }
}
