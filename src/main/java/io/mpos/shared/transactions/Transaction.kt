/*
 * Read-only transaction view with amount, type and creation date.
 */
package io.mpos.shared.transactions

import io.mpos.platform.datetime.LocalDate

interface Transaction {
    val amount: Amount

    /** transaction type */
    val type: Type

    /** date of transaction creation */
    val created: LocalDate

    enum class Type {
        CHARGE,
        REFUND,
        PREAUTHORIZE,
        CREDIT,
        ACTIVATION,
        BALANCE_INQUIRY,
        CASHOUT;

        /**
         * The exhaustive when has no else, so adding a constant fails compilation until it is
         * classified here.
         */
        fun isRefund(): Boolean = when (this) {
            PREAUTHORIZE,
            CREDIT,
            CHARGE,
            ACTIVATION,
            BALANCE_INQUIRY,
            CASHOUT -> false
            REFUND -> true
        }
    }
}
