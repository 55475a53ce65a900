/*
 * Turns the listener-based transaction lookup into a suspending call that resumes with the found
 * transaction or the reported error as a CommonResult.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.transactions.Transaction
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun TransactionLookup.lookupTransaction(
    transactionLookupReference: String?,
    processingLocale: Locale?
): CommonResult<Transaction, MposError> {
    // suspendCoroutine resumes only once, so a second callback from the listener would throw
    // IllegalStateException.
    return suspendCoroutine { continuation ->
        lookupTransaction(transactionLookupReference, processingLocale, object : ResultListener {
            override fun onTransaction(lookupSuccessTransaction: Transaction) {
                continuation.resume(CommonResult.Success(lookupSuccessTransaction))
            }

            override fun onError(error: MposError) {
                // Lookup errors come back as a value, not as a thrown exception.
                continuation.resume(CommonResult.Error(error))
            }
        })
    }
}
