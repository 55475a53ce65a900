/*
 * Declares suspending transaction operations that each return a CommonResult whose error type is
 * MposError.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.transactions.Transaction

/**
 * Suspending operations for loading and changing transactions.
 */
interface TransactionService {
    suspend fun fetchTransactions(offset: Int, limit: Int, refresh: Boolean): CommonResult<List<Transaction>, MposError>
    suspend fun findTransaction(id: String, refresh: Boolean): CommonResult<Transaction, MposError>
    /**
     * Operations that change data give only Unit on success.
     */
    suspend fun flush(): CommonResult<Unit, MposError>
    suspend fun updateBatch(offset: Int, limit: Int): CommonResult<Unit, MposError>
    /**
     * Takes the parent transaction that the refund applies to.
     */
    suspend fun refundTransaction(parentTransaction: Transaction): CommonResult<Unit, MposError>
    /**
     * Takes the parent transaction that the void applies to.
     */
    suspend fun voidTransaction(parentTransaction: Transaction): CommonResult<Unit, MposError>
}
