/*
 * Runs the surcharge step of a transaction flow. It either marks surcharge as not available and
 * continues at once, or launches a coroutine that shows a processing prompt on the payment
 * accessory, asks the processor for a surcharge lookup and, when a surcharge is offered, waits for
 * a selection. Every outcome shown records a status on the transaction's surcharge details, then
 * calls the lifecycle callback: start to continue, or stop when the selection is aborted. The
 * coroutine runs on the handler's own scope, which abort cancels, and ensureActive checks after
 * each suspension keep a cancelled step from writing status or calling back.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.transactions.DefaultSurchargeDetails
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.SurchargeLookupStatus
import io.mpos.transactions.SurchargeStatus
import io.mpos.transactions.SurchargeStatusDetails
import io.mpos.transactions.TransactionAction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionType
import io.mpos.transactions.actionresponse.TransactionActionResponse

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * By default the scope is a new IO-dispatched scope private to this step, so cancelling it in
 * abort affects only work launched here.
 */
internal class SurchargeQueryHandler(
    private val transaction: DefaultTransaction,
    private val processor: OnlineTransactionProcessor,
    private val callback: Lifecycle,
    private val paymentModule: PaymentDisplayModule,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) : TransactionFlowStep() {

    /**
     * Read once at construction; every later status write goes to this captured object.
     */
    private val surchargeDetails: DefaultSurchargeDetails = transaction.defaultSurchargeDetails

    override fun abort() {
        super.abort()
        // Cancelling makes a pending suspension or ensureActive throw CancellationException, so no
        // callback fires after abort. A cancelled scope also cancels anything launched on it
        // later, so a second process() call would not run the query.
        scope.cancel()
    }

    override fun handleResponse(action: TransactionAction?, response: TransactionActionResponse?) {
    }

    override fun process() {
        // The first matching guard wins. For example, a CHARGE with surcharge disabled gets
        // NOT_AVAILABLE and continues without touching the accessory or the processor.
        when {
            !surchargeDetails.surchargeEnabled -> {
                surchargeDetails.updateStatusDetails(SurchargeStatusDetails.NOT_AVAILABLE)
                callback.start()
            }

            surchargeDetails.status == SurchargeStatus.NOT_AVAILABLE -> {
                surchargeDetails.updateStatusDetails(SurchargeStatusDetails.NOT_AVAILABLE)
                callback.start()
            }

            // Only CHARGE and PREAUTHORIZE pass. The check uses transaction.type, even though
            // querySurcharge may later show REFUND when the overwrite flag is set.
            transaction.type !in SUPPORTED_TYPES -> {
                surchargeDetails.updateStatusDetails(SurchargeStatusDetails.NOT_AVAILABLE)
                callback.start()
            }

            else -> {
                // launch returns at once, so on this path process() returns before the callback is
                // called.
                scope.launch {
                    querySurcharge()
                }
            }
        }
    }

    private suspend fun querySurcharge() {
        // The prompt uses REFUND when the overwrite flag is set, otherwise the transaction's own
        // type.
        val transactionType = when {
            transaction.isOverwriteTypeToRefund -> TransactionType.REFUND
            else -> transaction.type
        }
        // Suspends until one of the two listeners resumes the continuation: success becomes
        // Success(Unit) and failure becomes Error(error).
        val surchargeQueryResult = suspendCancellableCoroutine<CommonResult<Unit, MposError>> { continuation ->
            paymentModule.showChargePrompt(
                transaction.accessory as PaymentAccessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                    ResumeOnSuccess(continuation),
                    ResumeOnFailure(continuation)
                ),
                LocalizationPrompt.PROCESSING_TRANSACTION,
                transactionType,
                transaction.amount,
                transaction.currency
            )
        }

        // Throws if abort cancelled the scope while the prompt was pending, skipping both branches
        // below.
        coroutineContext.ensureActive()
        when (surchargeQueryResult) {
            is CommonResult.Error -> {
                /* error in the SDK => no surcharge applied */
                surchargeDetails.updateStatusDetails(SurchargeStatusDetails.ERROR_SURCHARGE_QUERY_CLIENT)
                callback.start()
            }

            else -> {
                // A successful prompt only gates the lookup; its Unit value is not used.
                handleLookupResult(transaction)
            }
        }
    }

    private suspend fun handleLookupResult(transaction: DefaultTransaction) {
        // Suspends until the processor answers. An Error result means no surcharge, with the
        // lookup status forced to UNKNOWN.
        val surchargeLookupResult = processor.surchargeLookupAwait(transaction)
        coroutineContext.ensureActive()
        when (surchargeLookupResult) {
            is CommonResult.Error -> {
                /* error in the SDK => no surcharge applied */
                surchargeDetails.updateStatusDetails(SurchargeStatusDetails.ERROR_SURCHARGE_QUERY_CLIENT)
                surchargeDetails.surchargeLookupStatus = SurchargeLookupStatus.UNKNOWN
                callback.start()
            }

            is CommonResult.Success -> {
                /* update surcharge details from the lookup result */
                surchargeDetails.amount = surchargeLookupResult.value.surchargeDetails.amount
                // The lookup status copied here selects the branch below, and each branch then
                // sets its own status details.
                surchargeDetails.surchargeLookupStatus = surchargeLookupResult.value.surchargeDetails.lookupStatus
                surchargeDetails.statusDetails = surchargeLookupResult.value.surchargeDetails.statusDetails

                when (surchargeDetails.surchargeLookupStatus) {
                    SurchargeLookupStatus.SUCCESSFUL -> {
                        // Precondition: a SUCCESSFUL lookup carries a non-null DefaultTransaction.
                        // Otherwise the !! or the cast throws inside the coroutine and no callback
                        // is called.
                        val surchargeLookupTransaction = surchargeLookupResult.value.transaction!! as DefaultTransaction
                        when {
                            surchargeLookupTransaction.isNonSurchargeTransaction -> {
                                /* non-surcharge transaction, continue without surcharge */
                                surchargeDetails.updateStatusDetails(SurchargeStatusDetails.NOT_APPLIED)
                                callback.start()
                            }

                            else -> {
                                // The lookup's transaction, not this handler's, is passed on for
                                // selection.
                                requestSurchargeSelection(surchargeLookupTransaction)
                            }
                        }
                    }

                    SurchargeLookupStatus.NOT_SUCCESSFUL -> {
                        /* surcharge not available */
                        surchargeDetails.updateStatusDetails(SurchargeStatusDetails.NOT_AVAILABLE)
                        callback.start()
                    }

                    SurchargeLookupStatus.UNKNOWN -> {
                        surchargeDetails.updateStatusDetails(SurchargeStatusDetails.ERROR_SURCHARGE_QUERY_CLIENT)
                        callback.start()
                    }
                }
            }
        }
    }

    private suspend fun requestSurchargeSelection(transaction: DefaultTransaction) {
        // The state change goes to the handler's transaction, while the selection is asked for
        // with the lookup transaction passed in.
        this.transaction.propagateStateChange(TransactionState.AWAITING_SURCHARGE_SELECTION)
        val selectionResult = this.transaction.accessory.interactionModule.awaitSurchargeSelection(
            transaction)
        // A cancellation during the wait stops here, before any status is written.
        coroutineContext.ensureActive()

        when (selectionResult) {
            is SurchargeSelectionOutcome.Selected -> {
                /* surcharge selected */
                surchargeDetails.updateStatusDetails(SurchargeStatusDetails.APPLIED)
                callback.start()
            }

            is SurchargeSelectionOutcome.TimedOut -> {
                /* no selection received in time, continue without surcharge */
                surchargeDetails.updateStatusDetails(SurchargeStatusDetails.NOT_APPLIED)
                callback.start()
            }

            is SurchargeSelectionOutcome.Aborted -> {
                /* surcharge selection aborted, the transaction flow is stopped */
                surchargeDetails.updateStatusDetails(SurchargeStatusDetails.NOT_APPLIED)
                // Aborted is the only outcome in this step that stops the flow instead of starting
                // the next step.
                callback.stop()
            }

            is SurchargeSelectionOutcome.Failed -> {
                surchargeDetails.updateStatusDetails(SurchargeStatusDetails.ERROR_SURCHARGE_QUERY_CLIENT)
                callback.start()
            }
        }
    }

    /**
     * Adapts the accessory success listener to the coroutine by resuming the pending continuation
     * with Success(Unit).
     */
    private class ResumeOnSuccess(
        private val continuation: CancellableContinuation<CommonResult<Unit, MposError>>
    ) : GenericOperationSuccessListener<Accessory, LocalizationPrompt> {
        override fun onOperationSuccess(operator: Accessory, data: LocalizationPrompt) {
            resume()
        }

        private fun resume() {
            continuation.resume(CommonResult.Success(Unit))
        }
    }

    /**
     * Adapts the failure listener by resuming the continuation with the accessory's error wrapped
     * in Error.
     */
    private class ResumeOnFailure(
        private val continuation: CancellableContinuation<CommonResult<Unit, MposError>>
    ) : GenericOperationFailureListener<Accessory> {
        override fun onOperationFailure(operator: Accessory, error: MposError) {
            resumeWithError(error)
        }

        private fun resumeWithError(error: MposError) {
            continuation.resume(CommonResult.Error(error))
        }
    }

    companion object {
        /**
         * The transaction types for which a surcharge query is attempted; any other type is marked
         * NOT_AVAILABLE in process().
         */
        private val SUPPORTED_TYPES = setOf(TransactionType.CHARGE, TransactionType.PREAUTHORIZE)
    }
}
