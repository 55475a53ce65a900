/*
 * Turns the callback-based lookup into a suspending call. The coroutine waits until the listener
 * reports either an updated transaction, returned as Success, or an error, returned as Error.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.transactions.BaseTransaction
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend internal fun TransactionLookup.lookupTransaction(
    identifier: String?,
    locale: Locale?
): CommonResult<BaseTransaction, MposError> {
    // suspendCoroutine allows one resume, so a second listener callback would throw
    // IllegalStateException. The wait also does not react to cancellation.
    return suspendCoroutine { continuation ->
        lookup(identifier, locale, object : TransactionErrorListener {
            override fun onTransactionUpdated(transaction: BaseTransaction) {
                continuation.resume(CommonResult.Success(transaction))
            }

            override fun onError(e: MposError) {
                continuation.resume(CommonResult.Error(e))
            }
        })
    }
}
