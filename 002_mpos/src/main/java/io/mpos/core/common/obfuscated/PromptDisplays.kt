/*
 * Turns callback-based prompt display into suspend functions that each return a CommonResult. Each
 * helper suspends the coroutine and passes showPrompt a listener built from two lambdas. The
 * success callback resumes with Success(Unit), and the failure callback resumes with Error
 * carrying the MposError. The four variants differ only in which transaction fields they pass:
 * whether the status code and workflow are included, and whether the type comes from the
 * transaction or the caller. Each variant needs the accessory to be a PaymentAccessory, because
 * the cast runs before showPrompt is called and throws otherwise.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionType
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Passes the transaction's own type, amount and currency, but no status code or workflow.
 */
internal suspend fun CompletionNotifier.displayPrompt(
    prompt: LocalizationPrompt,
    transaction: DefaultTransaction
): CommonResult<Unit, MposError> = suspendCancellableCoroutine { continuation ->
    showPrompt(
        transaction.accessory as PaymentAccessory,
        GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener({ _: Accessory, _: LocalizationPrompt ->
                continuation.resume(CommonResult.Success(Unit))
            }, { _: Accessory, error: MposError ->
                continuation.resume(CommonResult.Error(error))
            }),
        prompt,
        transaction.type,
        transaction.amount,
        transaction.currency
    )
}

/**
 * Uses the caller's type instead of transaction.type, along with the status code and workflow, so
 * the prompt can show a type other than the one stored on the transaction.
 */
internal suspend fun CompletionNotifier.displayPromptForType(
    prompt: LocalizationPrompt,
    transaction: DefaultTransaction,
    type: TransactionType
): CommonResult<Unit, MposError> = suspendCancellableCoroutine { continuation ->
    showPrompt(
        transaction.accessory as PaymentAccessory,
        GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener({ _: Accessory, _: LocalizationPrompt ->
                continuation.resume(CommonResult.Success(Unit))
            }, { _: Accessory, error: MposError ->
                continuation.resume(CommonResult.Error(error))
            }),
        prompt,
        transaction.statusDetails.code,
        type,
        transaction.workflow,
        transaction.amount,
        transaction.currency
    )
}

/**
 * Spreads codes as trailing vararg arguments after the currency; an empty array adds none.
 */
internal suspend fun CompletionNotifier.displayPromptWithCodes(
    prompt: LocalizationPrompt,
    transaction: DefaultTransaction,
    codes: Array<String>
): CommonResult<Unit, MposError> = suspendCancellableCoroutine { continuation ->
    showPrompt(
        transaction.accessory as PaymentAccessory,
        GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener({ _: Accessory, _: LocalizationPrompt ->
                continuation.resume(CommonResult.Success(Unit))
            }, { _: Accessory, error: MposError ->
                continuation.resume(CommonResult.Error(error))
            }),
        prompt,
        transaction.statusDetails.code,
        transaction.type,
        transaction.workflow,
        transaction.amount,
        transaction.currency,
        *codes
    )
}

/**
 * Same as displayPromptForType except that the status code is left out.
 */
internal suspend fun CompletionNotifier.displayPromptWithoutStatus(
    prompt: LocalizationPrompt,
    transaction: DefaultTransaction,
    type: TransactionType
): CommonResult<Unit, MposError> = suspendCancellableCoroutine { continuation ->
    showPrompt(
        transaction.accessory as PaymentAccessory,
        GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener({ _: Accessory, _: LocalizationPrompt ->
                continuation.resume(CommonResult.Success(Unit))
            }, { _: Accessory, error: MposError ->
                continuation.resume(CommonResult.Error(error))
            }),
        prompt,
        type,
        transaction.workflow,
        transaction.amount,
        transaction.currency
    )
}
