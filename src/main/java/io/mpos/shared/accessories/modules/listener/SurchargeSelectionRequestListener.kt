/*
 * Internal callbacks for a surcharge-selection request; each returns the transaction, and timeout
 * and abort are kept apart from failure with an error.
 */
package io.mpos.shared.accessories.modules.listener

import io.mpos.errors.MposError
import io.mpos.shared.transactions.BaseTransaction

internal interface SurchargeSelectionRequestListener {
    fun success(transaction: BaseTransaction)
    fun timeout(transaction: BaseTransaction)
    fun aborted(transaction: BaseTransaction)
    fun failure(transaction: BaseTransaction, error: MposError)
}
