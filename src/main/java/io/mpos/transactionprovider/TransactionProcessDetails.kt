package io.mpos.transactionprovider

import io.mpos.errors.MposError

/**
 * The state of a transaction process, with texts to show, the error it failed with and whether it
 * can still be aborted.
 */
interface TransactionProcessDetails {

    fun getState(): TransactionProcessDetailsState

    fun getStateDetails(): TransactionProcessDetailsStateDetails

    val information: Array<String>

    val error: MposError?

    val transactionInformation: TransactionInformation

    fun isAbortable(): Boolean
}
