package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.transactions.SurchargeDetails

/**
 * Callback for a surcharge lookup: success passes the transaction with its surcharge details, and
 * failure passes an error.
 */
interface SurchargeLookupListener {
    fun onSurchargeLoaded(transaction: BaseTransaction, surchargeDetails: SurchargeDetails)
    fun onSurchargeFailed(error: MposError)
}
