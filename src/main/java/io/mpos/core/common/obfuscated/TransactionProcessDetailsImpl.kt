/*
 * Carries fixed values for TransactionProcessDetails: every value is set at construction, and the
 * getters return them unchanged, with no logic or derivation.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.transactionprovider.TransactionInformation
import io.mpos.transactionprovider.TransactionProcessDetails
import io.mpos.transactionprovider.TransactionProcessDetailsState
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails

/**
 * processState and processStateDetails are public vals and are also returned by the getters.
 * abortable is private, so isAbortable is its only way out.
 */
internal class TransactionProcessDetailsImpl(val processState: TransactionProcessDetailsState,
                                             val processStateDetails: TransactionProcessDetailsStateDetails,
                                             override val information: Array<String>,
                                             override val error: MposError?,
                                             override val transactionInformation: TransactionInformation,
                                             private val abortable: Boolean) : TransactionProcessDetails {

    override fun getState() : TransactionProcessDetailsState {
        return processState
    }

    override fun getStateDetails() : TransactionProcessDetailsStateDetails {
        return processStateDetails
    }

    /**
     * Returns the constructor flag as it was set. Nothing here updates it as the process advances.
     */
    override fun isAbortable() : Boolean {
        return abortable
    }
}
