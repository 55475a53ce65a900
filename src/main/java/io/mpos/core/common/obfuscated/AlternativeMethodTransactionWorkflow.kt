/*
 * Runs an alternative-method payment on a coroutine, from execution through to a final status
 * reported to a TransactionListener. setAccountParameters launches one job that executes the
 * shared DefaultTransaction, tries a lookup when the error is retryable, merges the result, and
 * watches completion while the status is PENDING. abort cancels that job only while completion
 * monitoring is running. The job's cancellation handler then voids the transaction and stores
 * executionResult, and the abort coroutine reads it once the job has finished. The monitoringState
 * flag is shared between the job and abort, and cancelJobAndWait races the job's end against that
 * flag dropping back to false.
 */
package io.mpos.core.common.obfuscated

import com.squareup.otto.Bus
import io.mpos.accessories.displayupdate.DisplayUpdateType
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.logger.logDebug
import io.mpos.provider.ProviderOptions
import io.mpos.provider.listener.TransactionListener
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.displayupdate.DefaultDisplayUpdateSupport
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.processors.sydatra.VoidQueue
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.account.AccountParameters
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.selects.select

/**
 * @exclude
 */
class AlternativeMethodTransactionWorkflow @JvmOverloads internal constructor(
    private val transaction: DefaultTransaction,
    private val profiler: Profiler,
    private val transactionProcessor: OnlineTransactionProcessor,
    private val transactionCompletionMonitor: MessageListener,
    private val localizationServer: LocalizationServer,
    private val bus: Bus,
    private var locale: Locale,
    private var listener: TransactionListener,
    private val voidQueue: VoidQueue,
    private val providerOptions: ProviderOptions,
    private val featureToggleManager: FeatureToggleManager,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : AccountWorkflow {

    /**
     * Used twice: for the lookup after a retryable execution error, and as the fallbackHandler of
     * the void during an abort.
     */
    private val recoveryService = TransactionLookup(transactionProcessor)

    /**
     * True only while startMonitoringCompletion waits for completion; abort and canBeAborted both
     * require it.
     */
    private var monitoringState = MutableStateFlow(false)
    private var workflowJob: Job? = null
    /**
     * Written only by the cancellation handler in launchWorkflow. A void that ends as Recovered
     * leaves it at this default, so abort then reports TRANSACTION_NO_LONGER_ABORTABLE.
     */
    private var executionResult: CommonResult<Unit, MposError> = CommonResult.Error(
        DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE)
    )

    /**
     * Both scopes share the injected context, which by default uses the Unconfined dispatcher, so
     * launched code starts on the calling thread until it first suspends.
     */
    private val workflowScope = scope + CoroutineName("alternative method workflow")
    private val abortScope = scope + CoroutineName("abort alternative method workflow")

    override fun setAccountParameters(accountParameters: AccountParameters) {
        // Each call launches a new job and replaces the stored reference, which is the only handle
        // abort can cancel.
        workflowJob = launchWorkflow {
            // Reset so that a flag left true by an earlier run cannot make this new job look
            // abortable before it reaches monitoring.
            monitoringState.value = false

            transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION)

            // Step 1: Execute transaction
            val executeResult = processTransaction(accountParameters)
            // A success passes through unchanged; an error is replaced by the lookup result when
            // the error is retryable, otherwise it stays the same error.
            val executedTransaction = when (executeResult) {
                is CommonResult.Success -> {
                    // Execution successful
                    executeResult
                }

                is CommonResult.Error -> {
                    // In case of an error, try to recover the transaction. This allows in some cases to do a successful lookup
                    recoverFromError(executeResult.error)
                }
            }

            // The execution or lookup result is merged into the shared transaction first, so the
            // pending check below sees its status.
            when (executedTransaction) {
                is CommonResult.Success -> {
                    // If execution was successful or the recovery was able to perform a lookup successfully, continue
                    transaction.mergeWithTransaction(executedTransaction.value)
                    // Now that account parameters have been set, start monitoring transaction completion if the transaction is pending
                    val pendingResult = resolvePendingTransaction(transaction)

                    // A non-pending transaction comes back unchanged here, so merging it again
                    // does no harm.
                    when (pendingResult) {
                        is CommonResult.Success -> {
                            // Merge again if there are any changes by the pending transaction resolvement
                            transaction.mergeWithTransaction(pendingResult.value)
                            // State is set to ENDED before the listener hears the outcome, so
                            // callbacks see a finished transaction.
                            transaction.propagateStateChange(TransactionState.ENDED)
                            notifyListenerOfStatus(listener)
                        }

                        is CommonResult.Error -> {
                            notifyTransactionFailure(pendingResult.error)
                        }
                    }
                }

                is CommonResult.Error -> notifyTransactionFailure(executedTransaction.error)
            }

        }
    }


    override fun abort(abortListener: WorkflowCallback) {
        log("requested abort")
        // Local copy, because the field is cleared below while the abort coroutine still needs
        // this job.
        val job = workflowJob
        // Covers a null job (never started or already aborted), a finished one and a job that is
        // not monitoring completion. Such a workflow cannot be aborted.
        if (job?.isCompleted != false || !monitoringState.value) {
            log("no active job to abort")
            abortListener.failure(DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE))
        } else {
            // Clear the job so that a second abort request is rejected
            workflowJob = null

            // Runs on abortScope rather than workflowScope, so cancelling the workflow job does
            // not also cancel this abort coroutine.
            abortScope.launch {
                val transactionStopped = cancelJobAndWait(job)
                if (transactionStopped) {
                    log("abort result: $executionResult")
                    // The handler sets executionResult inside the job before the job completes,
                    // and cancelJobAndWait returns true only after the join, so the value read
                    // here is the final one.
                    when (val result = executionResult) {
                        is CommonResult.Error -> abortListener.failure(result.error)
                        is CommonResult.Success -> abortListener.success()
                    }
                } else {
                    log("not abortable")
                    abortListener.failure(
                        DefaultMposError(
                            ErrorType.TRANSACTION_NO_LONGER_ABORTABLE
                        )
                    )
                }
            }
        }
    }

    /**
     * Also false once abort has cleared workflowJob, so a second abort is reported as not
     * possible.
     */
    override fun canBeAborted(): Boolean {
        return monitoringState.value && workflowJob?.isActive == true
    }

    //region abort handling
    override fun abortAsResultOfAccessoryDisconnect() {
        // Nothing to be done here
    }

    /**
     * Returns true when the job finishes, meaning the cancellation handler ran. It returns false
     * when monitoring had already cleared the flag, meaning completion won the race. If the flag
     * is already false at the time of the call, the listener finishes at once.
     */
    private suspend fun cancelJobAndWait(job: Job): Boolean {
        job.cancel()

        // Waits for the first false value; StateFlow replays its current value, so a flag that is
        // already false ends the wait immediately.
        val transactionStoppedListener = abortScope.async { monitoringState.first { monitoring -> !monitoring } }

        // select prefers the first clause when both are ready, so a completed monitoring result
        // counts as not aborted even if the job has also ended.
        return select<Boolean> {
            transactionStoppedListener.onAwait { false }
            job.onJoin { true }
        }.also {
            // Cancels the listener so it does not stay suspended on the flag after the job wins.
            transactionStoppedListener.cancel()
        }
    }

    private fun notifyTransactionAborted() {
        transaction.propagateStateChange(TransactionState.ENDED)
        listener.onTransactionAborted(transaction)
    }

    private fun notifyAbortFailure(error: MposError) {
        // A retryable abort failure leaves the real outcome unknown, so the status becomes
        // INCONCLUSIVE and the error is stored with it.
        if (ErrorTypeClassifier.isRetryableError(error)) {
            transaction.status = TransactionStatus.INCONCLUSIVE
            transaction.error = error
        }
        transaction.propagateStateChange(TransactionState.ENDED)
        listener.onTransactionAbortFailure(transaction, error)
    }
    //endregion

    //region launching
    private fun launchWorkflow(function: suspend () -> Unit): Job {
        // The job runs the given steps and catches cancellation, which is the path every accepted
        // abort takes.
        return workflowScope.launch {
            log("started")
            try {
                function()
            } catch (e: CancellationException) {
                log("cancelled with status: ${transaction.status}")
                // The job is already cancelled, so without NonCancellable the suspending void
                // would be interrupted at its first suspension point.
                withContext(NonCancellable) {
                    // Completed reports an abort, Recovered reports an approval, and Failed
                    // reports an abort failure. Only Completed and Failed store an
                    // executionResult.
                    when (val result = voidTransaction()) {
                        is VoidRecoveryResult.Completed -> {
                            executionResult = CommonResult.Success(Unit)
                            notifyTransactionAborted()
                        }

                        is VoidRecoveryResult.Recovered -> {
                            transaction.propagateStateChange(TransactionState.ENDED)
                            listener.onTransactionApproved(transaction)
                        }

                        is VoidRecoveryResult.Failed -> {
                            executionResult = CommonResult.Error(result.error)
                            notifyAbortFailure(result.error)
                        }
                    }
                }
            }
        }
    }
    //endregion

    //region Processing steps
    private suspend fun processTransaction(accountParameters: AccountParameters): CommonResult<Transaction, MposError> =
        executeWithLogging {
            // A transaction that was already looked up is only executed; otherwise it is
            // registered first and then executed.
            if (transaction.isTransactionLookedUp) {
                executeTransaction(
                    processor = transactionProcessor,
                    transaction = transaction,
                    accountParameters = accountParameters,
                    locale = locale,
                )
            } else {
                registerAndExecuteTransaction(
                    processor = transactionProcessor,
                    transaction = transaction,
                    accountParameters = accountParameters,
                    locale = locale,
                )
            }
        }

    /**
     * Pending transactions require the completion to be determined by monitoring.
     * all other statuses should be final.
     *
     * Non-pending statuses are returned immediately, pending transactions start completion monitoring
     */
    private suspend fun resolvePendingTransaction(transaction: Transaction): CommonResult<Transaction, MposError> =
        if (transaction.status == TransactionStatus.PENDING) {
            // Only PENDING goes to monitoring; any other status counts as final.
            startMonitoringCompletion()
        } else {
            CommonResult.Success(transaction)
        }


    private suspend fun startMonitoringCompletion(): CommonResult<Transaction, MposError> {
        // Raised before the state change, so abort is accepted from the moment monitoring begins.
        this.monitoringState.value = true
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        log("start monitoring")
        return monitorTransaction(
            transactionCompletionMonitor,
            transaction,
            { log(it) }
        ).also {
            // Only a success lowers the flag, which is what lets cancelJobAndWait see the
            // completion. An error leaves it true.
            when (it) {
                is CommonResult.Success -> {
                    this.monitoringState.value = false
                }

                is CommonResult.Error -> {
                }
            }
        }
    }
    //endregion

    //region recovery
    private suspend fun recoverFromError(
        error: MposError
    ): CommonResult<Transaction, MposError> {
        log("start lookup for execute")
        // A non-retryable error is returned unchanged and no lookup is made.
        return if (ErrorTypeClassifier.isRetryableError(error)) {
            recoverTransaction(recoveryService, transaction, error, Profiler.Category.TRANSACTION_PROCESSING_EXECUTE_RECOVERY)
        } else {
            CommonResult.Error(error)
        }
    }

    private suspend fun recoverTransaction(
        recoveryService: TransactionLookup,
        transactionParameters: Transaction,
        error: MposError,
        profilerCategory: Profiler.Category
    ): CommonResult<Transaction, MposError> {
        // The transaction is marked INCONCLUSIVE with the error before the lookup, so it already
        // carries them if the lookup fails too.
        transaction.status = TransactionStatus.INCONCLUSIVE
        transaction.error = error
        return lookupTransaction(
            transactionLookup = recoveryService,
            profiler = profiler,
            transaction = transactionParameters,
            profileCategory = profilerCategory,
            locale = locale,
            messageDelegate = { log(it) }
        )
    }
    //endregion

    private fun notifyTransactionFailure(error: MposError) {
        transaction.propagateStateChange(TransactionState.ENDED)

        // For example, a retryable timeout ends as INCONCLUSIVE, while a non-retryable error keeps
        // whatever status the transaction already had.
        if (ErrorTypeClassifier.isRetryableError(error)) {
            transaction.status = TransactionStatus.INCONCLUSIVE
        }

        transaction.error = error
        listener.onTransactionFailure(transaction, error)
    }

    private fun notifyListenerOfStatus(listener: TransactionListener) {
        // Only APPROVED, DECLINED and ERROR are expected after resolution. Any other status, for
        // example one still PENDING, is reported as an internal inconsistency.
        when (transaction.status) {
            TransactionStatus.APPROVED -> listener.onTransactionApproved(transaction)
            TransactionStatus.DECLINED -> listener.onTransactionDeclined(transaction)
            TransactionStatus.ERROR -> listener.onTransactionFailure(
                transaction,
                transaction.error
            )
            else -> listener.onTransactionFailure(
                transaction,
                DefaultMposError(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    "Unexpected transaction state at this point"
                )
            )
        }
    }

    /**
     * The aborting prompt is shown first, then the status and its details code are set before the
     * void request is built from this transaction.
     */
    private suspend fun voidTransaction(): VoidRecoveryResult {
        displayAbortingPrompt()

        transaction.status = TransactionStatus.ABORTED
        transaction.statusDetails.code = TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED

        log("start void")
        // The cast throws ClassCastException if the processor is not also a TransactionProcessor.
        return VoidWithRecoveryFragment(
            transactionProcessor = transactionProcessor as TransactionProcessor,
            transaction = transaction,
            locale = locale,
            profiler = profiler,
            fallbackHandler = recoveryService,
            voidQueue = voidQueue,
            providerOptions = providerOptions,
            featureToggleManager = featureToggleManager,
        ).recover()
    }

    private fun displayAbortingPrompt() {
        // Looks up the centered text lines of the aborting prompt for the current locale.
        val properties = localizationServer.getCenteredLocalizationArray(
            LocalizationPromptParameters.Builder(
                LocalizationPrompt.TRANSACTION_ABORTING)
                .locale(locale)
                .build()
        )
        // The text is posted on the bus as a display text update, so whichever component
        // subscribes can show it on the accessory.
        bus.post(
            AccessoryDisplayedTextUpdateBusEvent(
                properties,
                DisplayUpdateType.TEXT,
                DefaultDisplayUpdateSupport(null)
            )
        )
    }

    //region logging
    private suspend fun executeWithLogging(function: suspend () -> CommonResult<Transaction, MposError>): CommonResult<Transaction, MposError> {
        // Wraps execution in a profiler measurement under TRANSACTION_PROCESSING_EXECUTE, with
        // lambdas that build the log text for a success and for an error.
        return runMeasuredFlow(
            profiler,
            Profiler.Category.TRANSACTION_PROCESSING_EXECUTE,
            "starting transaction execution",
            { "transaction execution, transaction identifier '${it.identifier}'" },
            { it.toString() },
            {
                function()
            }

        )
    }

    companion object {
        private fun log(message: String) {
            // All workflow instances share this one log tag.
            logDebug("DefaultAlternativeMethodTransactionWorkflow", message)
        }
    }
    //endregion
}
