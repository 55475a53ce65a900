/*
 * Builds SurchargeInformation from the transaction's surcharge amount and throws
 * IllegalArgumentException if that amount is still null.
 */
package io.mpos.shared.paymentdetails

import io.mpos.paymentdetails.SurchargeInformation
import io.mpos.shared.transactions.BaseTransaction

internal fun BaseTransaction.toSurchargeInformation(): SurchargeInformation {
    val amount = requireNotNull(this.surchargeDetails.amount) { "Surcharge amount must not be null at selection time" }

    return SurchargeInformation(amount)
}
