/*
 * Declares suspendable transaction persistence. Every operation returns a CommonResult holding
 * either its value or an MposError.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.transactions.BaseTransaction

/**
 * Storage for transactions.
 *
 * Instances of transaction stores are aggregated via [StoreProvider].
 *
 * @see StoreProvider
 */
internal interface TransactionStore {
    public suspend fun storeTransaction(transaction: BaseTransaction): CommonResult<Unit, MposError>

    public suspend fun removeTransaction(transaction: BaseTransaction): CommonResult<Unit, MposError>

    /**
     * Pruning takes the same page and page size parameters as findTransactions.
     */
    public suspend fun pruneTransactions(
        page: Int,
        pageSize: Int,
    ): CommonResult<Unit, MposError>

    public suspend fun clearTransactions(): CommonResult<Unit, MposError>

    /**
     * Yields the matching transaction or an MposError. How the Boolean flag is applied is up to
     * each implementation.
     */
    public suspend fun findTransaction(
        transactionIdentifier: String,
        updateInMemoryTransaction: Boolean
    ): CommonResult<BaseTransaction, MposError>

    public suspend fun findTransactions(
        page: Int,
        pageSize: Int,
        refreshTransactions: Boolean
    ): CommonResult<List<BaseTransaction>, MposError>
}
