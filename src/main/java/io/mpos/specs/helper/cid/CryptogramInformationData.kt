/*
 * Splits one cryptogram information byte into its four bit fields. The secondary constructor masks
 * the int once per field and maps each result through the private parse helpers. Bits 7-6 give the
 * cryptogram type, bits 5-4 a raw payment-specific value, bit 3 the advice flag and bits 2-0 the
 * reason code.
 */
package io.mpos.specs.helper.cid

data class CryptogramInformationData(
    val type: ApplicationCryptogramType,
    val paymentSpecificCryptogram: Int,
    val adviceRequired: Boolean,
    val reasonCode: ReasonCode
) {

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

        fun parseACT(actb: Int): ApplicationCryptogramType {
            // Only four results are possible, and 0xC0 is the one not listed, so it becomes RFU;
            // for example, 0x80 gives ARQC.
            return when (actb and ACT_MASK) {
                ACT_AAC -> ApplicationCryptogramType.AAC

                ACT_TC -> ApplicationCryptogramType.TC

                ACT_ARQC -> ApplicationCryptogramType.ARQC

                else -> ApplicationCryptogramType.RFU
            }
        }

        fun parsePaymentSpecificCryptogram(cidb: Int): Int {
            // The bits stay in place and are not shifted, so 0x20 yields 32, not 2.
            return cidb and PSC_MASK
        }

        fun parseAdviceRequired(cidb: Int): Boolean {
            return cidb and AR_MASK != 0
        }

        fun parseReasonCode(rcb: Int): ReasonCode {
            // Values 4 to 7 fall to RFU; for example, 0x83 masks to 3 and gives
            // IssuerAuthenticationFailed.
            return when (rcb and RC_MASK) {
                RC_NIG -> ReasonCode.NoInfoGiven

                RC_SNA -> ReasonCode.ServiceNotAllowed

                RC_PTLE -> ReasonCode.PinTryLimitExceeded

                RC_IAF -> ReasonCode.IssuerAuthenticationFailed

                else -> ReasonCode.RFU
            }
        }
    }

    constructor(cidb: Int) : this(
        parseACT(cidb),
        parsePaymentSpecificCryptogram(cidb),
        parseAdviceRequired(cidb),
        parseReasonCode(cidb)
    )

    enum class ReasonCode {
        NoInfoGiven,
        ServiceNotAllowed,
        PinTryLimitExceeded,
        IssuerAuthenticationFailed,
        RFU,
    }
}
