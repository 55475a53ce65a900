/*
 * Marks a transaction action that exposes surcharge information.
 */
package io.mpos.transactions.actionsupport

import io.mpos.paymentdetails.SurchargeInformation

interface SurchargeSelectionTransactionActionSupport : TransactionActionSupport {
    val surchargeInformation: SurchargeInformation
}
