/*
 * Decodes one cryptogram information byte into four bit fields. The secondary constructor hands
 * the same Int to four companion parsers, and each parser masks out only its own bits. The top two
 * bits select the cryptogram type, the bits under 0x30 are kept unshifted as the payment-specific
 * value, and bit 0x08 is the advice flag. The low three bits map to a reason code, and any pattern
 * without a match falls to RFU.
 */
package io.mpos.specs.helper.cid

/**
 * 9F27
 */
internal data class CryptogramInformationData(
        val type: ApplicationCryptogramType,
        val paymentSpecificCryptogram: Int,
        val adviceRequired: Boolean,
        val reasonCode: ReasonCode
) {
    
    /**
     * Bits above the low byte are ignored by every mask. For example, 0x89 gives ARQC, 0, true and
     * ServiceNotAllowed.
     */
    constructor(i: Int) : this(parseACT(i), parsePaymentSpecificCryptogram(i), parseAdviceRequired(i), parseReasonCode(i))
    
    private companion object {
        
        const val ACT_MASK = 0xC0
        const val ACT_AAC = 0x00
        const val ACT_TC = 0x40
        const val ACT_ARQC = 0x80
        
        const val PSC_MASK = 0x30
        
        const val AR_MASK = 0x08
        
        const val RC_MASK = 0x07
        const val RC_NIG = 0x00
        const val RC_SNA = 0x01
        const val RC_PTLE = 0x02
        const val RC_IAF = 0x03
        
        fun parseACT(i: Int): ApplicationCryptogramType {
            // Of the four possible masked values, only 0xC0 (both bits set) has no match, so it
            // becomes RFU.
            return when (i and ACT_MASK) {
                ACT_AAC -> ApplicationCryptogramType.AAC
                ACT_TC -> ApplicationCryptogramType.TC
                ACT_ARQC -> ApplicationCryptogramType.ARQC
                else -> ApplicationCryptogramType.RFU
            }
        }
        
        fun parsePaymentSpecificCryptogram(i: Int): Int {
            // The value is not shifted, so results are 0, 0x10, 0x20 or 0x30 rather than 0 to 3.
            return i and PSC_MASK
        }
        
        fun parseAdviceRequired(i: Int): Boolean {
            return (i and AR_MASK) != 0
        }
        
        fun parseReasonCode(i: Int): ReasonCode {
            // Masked values 4 to 7 have no match and map to RFU.
            return when (i and RC_MASK) {
                RC_NIG -> ReasonCode.NoInfoGiven
                RC_SNA -> ReasonCode.ServiceNotAllowed
                RC_PTLE -> ReasonCode.PinTryLimitExceeded
                RC_IAF -> ReasonCode.IssuerAuthenticationFailed
                else -> ReasonCode.RFU
            }
        }
        
    }
    
    internal enum class ReasonCode {
        NoInfoGiven,
        ServiceNotAllowed,
        PinTryLimitExceeded,
        IssuerAuthenticationFailed,
        RFU
    }
    
}
