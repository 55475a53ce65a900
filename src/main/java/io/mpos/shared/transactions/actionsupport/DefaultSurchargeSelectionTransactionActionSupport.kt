/*
 * Supplies surcharge information for surcharge selection, either given directly or derived from a
 * BaseTransaction through toSurchargeInformation.
 */
package io.mpos.shared.transactions.actionsupport

import io.mpos.paymentdetails.SurchargeInformation
import io.mpos.shared.paymentdetails.toSurchargeInformation
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.transactions.actionsupport.SurchargeSelectionTransactionActionSupport

internal class DefaultSurchargeSelectionTransactionActionSupport(override val surchargeInformation: SurchargeInformation): SurchargeSelectionTransactionActionSupport {

    /**
     * Conversion runs once, at construction.
     */
    constructor(transaction: BaseTransaction) : this(transaction.toSurchargeInformation())

}
