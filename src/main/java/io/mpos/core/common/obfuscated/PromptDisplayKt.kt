/*
 * Suspending wrappers that turn the display module's callback-based prompt calls into CommonResult
 * values. Each shows a prompt on the transaction's accessory and resumes the coroutine from the
 * success or failure listener, mapping failure to CommonResult.Error with the reported MposError.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.DefaultTransaction
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Shows a charge prompt with the transaction's type, amount and currency, and suspends until the
 * accessory reports back; the wait can be cancelled.
 */
internal suspend fun PaymentDisplayModule.displayPromptAndAwait(
    prompt: LocalizationPrompt,
    transaction: DefaultTransaction,
): CommonResult<Unit, MposError> = suspendCancellableCoroutine { continuation ->
    showChargePrompt(
        transaction.accessory,
        genericOperationSuccessFailureListener(
            GenericOperationSuccessListener { _, _ ->
                continuation.resume(CommonResult.Success(Unit))
            },
            GenericOperationFailureListener { _, error ->
                continuation.resume(CommonResult.Error(error))
            }
        ),
        prompt,
        transaction.type,
        transaction.amount,
        transaction.currency,
    )
}

/**
 * Like the charge prompt, but also passes the status code and workflow of the transaction, and
 * forwards any extra args through the spread operator.
 */
internal suspend fun PaymentDisplayModule.displayStatusPromptAndAwait(
    prompt: LocalizationPrompt,
    transaction: DefaultTransaction,
    vararg args: String,
): CommonResult<Unit, MposError> = suspendCancellableCoroutine { continuation ->
    showStatusPromptWithArgs(
        transaction.accessory,
        genericOperationSuccessFailureListener(
            GenericOperationSuccessListener { _, _ ->
                continuation.resume(CommonResult.Success(Unit))
            },
            GenericOperationFailureListener { _, error ->
                continuation.resume(CommonResult.Error(error))
            }
        ),
        prompt,
        transaction.statusDetails.code,
        transaction.type,
        transaction.workflow,
        transaction.amount,
        transaction.currency,
        *args
    )
}
