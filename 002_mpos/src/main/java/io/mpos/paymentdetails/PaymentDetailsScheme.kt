/*
 * Enumerates the card and wallet schemes a payment can carry, starting with UNKNOWN, and groups
 * them through computed flags. Each flag is a when over this enum, so one scheme can sit in
 * several groups at once: VISA_COMMON_DEBIT is both Visa family and debit. As the enum is
 * @Serializable with no serial names, the constant names are its serialized values, so renaming a
 * constant changes stored or transmitted data.
 */
package io.mpos.paymentdetails

import kotlinx.serialization.Serializable

/**
 * An enum containing all supported [PaymentDetails] schemes
 */
@Serializable
enum class PaymentDetailsScheme {
    UNKNOWN,

    AMERICAN_EXPRESS,
    AMEX_COMMON_DEBIT,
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

    val isVisaFamily: Boolean
        get() = when (this) {
            VISA, VISA_ELECTRON, VISA_COMMON_DEBIT, VISA_INTERLINK -> true
            else -> false
        }

    val isMastercardFamily: Boolean
        get() = when (this) {
            MASTERCARD, MASTERCARD_COMMON_DEBIT, MAESTRO -> true
            else -> false
        }

    /**
     * DINERS counts as Discover family here rather than as a group of its own.
     */
    val isDiscoverFamily: Boolean
        get() = when (this) {
            DINERS, DISCOVER, DISCOVER_COMMON_DEBIT -> true
            else -> false
        }

    val isAmexFamily: Boolean
        get() = when (this) {
            AMERICAN_EXPRESS, AMEX_COMMON_DEBIT -> true
            else -> false
        }

    /**
     * Debit covers the common-debit variant of every family plus VISA_ELECTRON, VISA_INTERLINK,
     * MAESTRO and INTERAC; any scheme not listed, UNKNOWN included, yields false.
     */
    val isDebit: Boolean
        get() = when (this) {
            VISA_ELECTRON, VISA_COMMON_DEBIT, VISA_INTERLINK -> true
            MASTERCARD_COMMON_DEBIT, MAESTRO -> true
            DISCOVER_COMMON_DEBIT, AMEX_COMMON_DEBIT, UNION_PAY_COMMON_DEBIT, INTERAC -> true
            else -> false
        }

    val isUnionPayFamily: Boolean
        get() = when (this) {
            UNION_PAY_COMMON_DEBIT, UNION_PAY -> true
            else -> false
        }

}
