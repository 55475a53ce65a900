package io.mpos.paymentdetails

import kotlinx.serialization.Serializable

/**
 * The card scheme of a card associated with a transaction.
 */
@Serializable
enum class PaymentDetailsScheme {

    /**
     * UNKNOWN is a regular value, and every family check and isDebit return false for it.
     */
    UNKNOWN,
    AMERICAN_EXPRESS,
    DINERS,
    DISCOVER,
    JCB,
    MAESTRO,
    MASTERCARD,
    UNION_PAY,
    UNION_PAY_COMMON_DEBIT,
    VISA,
    VISA_ELECTRON,
    VISA_INTERLINK,
    DISCOVER_COMMON_DEBIT,
    MASTERCARD_COMMON_DEBIT,
    VISA_COMMON_DEBIT,
    GH_LINK,
    ALIPAY,
    CYBERSOURCE_TOKEN,
    VALUE_LINK,
    CARTES_BANCAIRES,
    WECHAT_PAY,
    INTERAC;


    /**
     * @return true if the scheme is any of VISA, VISA Electron, VISA common debit or VISA Interlink, else false
     */
    fun isVisaFamily(): Boolean {
        return when (this) {
            VISA, VISA_ELECTRON, VISA_COMMON_DEBIT, VISA_INTERLINK -> true
            else -> false
        }
    }

    /**
     * @return true if the scheme is any of Mastercard (Debit) or Maestro
     */
    fun isMastercardFamily(): Boolean {
        return when (this) {
            MASTERCARD, MASTERCARD_COMMON_DEBIT, MAESTRO -> true
            else -> false
        }
    }

    /**
     * @return true if the scheme is any of Discover or Diners
     */
    fun isDiscoverFamily(): Boolean {
        // Diners counts as Discover family here.
        return when (this) {
            DINERS, DISCOVER, DISCOVER_COMMON_DEBIT -> true
            else -> false
        }
    }

    /**
     * @return true if the scheme is a known debit scheme, else false
     */
    fun isDebit(): Boolean {
        // Plain VISA, MASTERCARD, UNION_PAY, DISCOVER and DINERS are not debit. INTERAC is debit
        // but belongs to no family.
        return when (this) {
            VISA_ELECTRON, VISA_COMMON_DEBIT, VISA_INTERLINK -> true
            MASTERCARD_COMMON_DEBIT, MAESTRO -> true
            DISCOVER_COMMON_DEBIT -> true
            UNION_PAY_COMMON_DEBIT -> true
            INTERAC -> true
            else -> false
        }
    }

    /**
     * @return true if the scheme is any of UnionPay or UnionPay Debit
     */
    fun isUnionPayFamily(): Boolean {
        return when (this) {
            UNION_PAY_COMMON_DEBIT, UNION_PAY -> true
            else -> false
        }
    }

}
