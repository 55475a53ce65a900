/*
 * Runs an online transaction for an alternative payment method inside a coroutine. When execution
 * fails with a server error, the transaction is looked up again; a pending result is monitored
 * until completion, and the final status is then reported to the listener. execute stores the
 * launched job, and abort cancels it. The cancellation handler in launchWorkflow then voids the
 * transaction and records the outcome in lastResult, which abort reads once the job finishes.
 * runningState is true while a pending transaction is being monitored, and canBeAborted and
 * waitForJob use it to decide how abort proceeds.
 */
package io.mpos.core.common.obfuscated

import com.squareup.otto.Bus
import io.mpos.accessories.displayupdate.DisplayUpdateType
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.logger.logDebug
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
import io.mpos.shared.processors.sydatra.VoidQueue
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.shared.transactions.DefaultTransaction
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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext

/**
 * Constructor defaults use an Unconfined scope, so launched coroutines begin on the calling thread
 * and only move after their first suspension.
 */
class DefaultAlternativeMethodTransactionWorkflow @JvmOverloads constructor(
    private val transaction: DefaultTransaction,
    private val profiler: Profiler,
    private val processor: OnlineTransactionProcessor,
    private val workflowHelper: TransactionMonitor2,
    private val localizationServer: LocalizationServer,
    private val bus: Bus,
    private var locale: Locale,
    private var listener: TransactionListener,
    private val voidQueue: VoidQueue,
    private val featureToggleManager: FeatureToggleManager,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : TransactionWorkflow {

    /**
     * Set true when monitorCompletion starts and false at the start of execute or after monitoring
     * succeeds; it stays true if monitoring returns an error.
     */
    private var runningState = MutableStateFlow(false)
    private val recoveryHelper = TransactionLookup(processor)

    private var workflowJob: Job? = null

    /**
     * Only the cancellation handler overwrites this, so if it never runs, or the void ends as
     * Recovered, abort reports this default error.
     */
    private var lastResult: CommonResult<Unit, MposError> = CommonResult.Error(DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE))
    private val workflowScope: CoroutineScope = scope + CoroutineName("alternative method workflow")
    private val abortScope: CoroutineScope = scope + CoroutineName("abort alternative method workflow")

    override fun execute(parameters: AccountParameters) {
        // The job reference is kept so abort can cancel it; calling execute again replaces the
        // reference.
        workflowJob = launchWorkflow {
            runningState.value = false
            transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION)
            // An error goes through recoverExecution, which looks the transaction up only for
            // server errors; any other error reaches notifyFailure unchanged.
            executeOnline(parameters)
                .let { result -> if (result is CommonResult.Error) recoverExecution(result.error) else result }
                .let { result ->
                    when (result) {
                        is CommonResult.Success -> {
                            // The result is merged first because checkPending is given the tracked
                            // transaction and reads its merged status.
                            transaction.mergeWithTransaction(result.value)
                            checkPending(transaction)
                                .let { checkedTransaction ->
                                    when (checkedTransaction) {
                                        is CommonResult.Success -> {
                                            // After monitoring, the merged status decides the
                                            // callback: ENDED is propagated first, then
                                            // notifyTransactionListener dispatches on status.
                                            transaction.mergeWithTransaction(checkedTransaction.value)
                                            transaction.propagateStateChange(TransactionState.ENDED)
                                            notifyTransactionListener(listener)
                                        }

                                        is CommonResult.Error -> notifyFailure(checkedTransaction.error)
                                    }
                                }
                        }

                        is CommonResult.Error -> notifyFailure(result.error)
                    }
                }
        }
    }

    override fun abort(abortListener: ResultListener) {
        log("requested abort")
        val job = workflowJob
        // Clearing workflowJob means a second abort call takes the else branch and fails at once.
        if (job != null && !job.isCompleted) {
            workflowJob = null
            abortScope.launch {
                // Example: cancel during executeOnline, the void returns Completed, lastResult
                // becomes Success, and abortListener.success runs.
                if (waitForJob(job)) {
                    log("abort result: ${lastResult}")
                    when (val result = lastResult) {
                        is CommonResult.Success -> abortListener.success()
                        is CommonResult.Error -> abortListener.failure(result.error)
                    }
                } else {
                    log("not abortable")
                    abortListener.failure(DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE))
                }
            }
        } else {
            log("no active job to abort")
            abortListener.failure(DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE))
        }
    }

    /**
     * Intentionally empty: an accessory disconnect neither cancels the job nor changes the
     * transaction.
     */
    override fun abortAsResultOfAccessoryDisconnect() {
    }

    /**
     * True only while a pending transaction is monitored and the job is still active; abort itself
     * does not consult this.
     */
    override fun canBeAborted(): Boolean {
        val isAborting = runningState.value
        val canBeAborted = workflowJob?.isActive == true
        return isAborting && canBeAborted
    }

    /**
     * Cancelling the job throws CancellationException into block, which the catch below turns into
     * a void of the transaction.
     */
    private fun launchWorkflow(block: suspend () -> Unit): Job {
        return workflowScope.launch {
            try {
                log("started")
                block()
            } catch (cancellationException: CancellationException) {
                log("cancelled with status: ${transaction.status}")
                // NonCancellable is needed because the job is already cancelled; without it the
                // first suspension inside voidTransaction would throw again.
                withContext(NonCancellable) {
                    // Recovered reports the transaction as approved but leaves lastResult
                    // unchanged, so the abort listener still receives the stored error.
                    when (val voidRecoveryResult = voidTransaction()) {
                        is VoidRecoveryResult.Recovered -> {
                            transaction.propagateStateChange(TransactionState.ENDED)
                            listener.onTransactionApproved(transaction)
                        }

                        is VoidRecoveryResult.Failed -> {
                            lastResult = CommonResult.Error(voidRecoveryResult.error)
                            notifyAbortFailure(voidRecoveryResult.error)
                        }

                        is VoidRecoveryResult.Completed -> {
                            lastResult = CommonResult.Success(Unit)
                            notifyAborted()
                        }
                    }
                }
            }
        }
    }

    // true when the cancelled job has finished, false when monitoring stopped first
    private suspend fun waitForJob(job: Job): Boolean {
        // Read before cancel: outside monitoring, join waits for the handler to finish; during
        // monitoring, job completion races against monitoring stopping.
        val monitoring = runningState.value
        job.cancel()
        if (!monitoring) {
            job.join()
            return true
        }
        // first returns on the first false value, immediately if runningState already dropped
        // after the read above.
        val monitoringStopped = abortScope.async { runningState.first { false == it } }
        // select prefers the first clause when both are ready.
        val jobFinished = select {
            monitoringStopped.onAwait { false }
            job.onJoin { true }
        }
        // The watcher is cancelled so it does not stay suspended in abortScope after the job won
        // the race.
        monitoringStopped.cancel()
        return jobFinished
    }

    private fun notifyAborted() {
        transaction.propagateStateChange(TransactionState.ENDED)
        listener.onTransactionAborted(transaction)
    }

    private fun notifyAbortFailure(error: MposError) {
        // For server errors the transaction becomes INCONCLUSIVE; otherwise it keeps the ABORTED
        // status set in voidTransaction.
        if (ErrorMapping.isServerError(error)) {
            transaction.status = TransactionStatus.INCONCLUSIVE
            transaction.error = error
        }

        transaction.propagateStateChange(TransactionState.ENDED)

        listener.onTransactionAbortFailure(transaction, error)
    }

    /**
     * ENDED is propagated before status and error are set; the error is always stored,
     * INCONCLUSIVE only for server errors.
     */
    private fun notifyFailure(error: MposError) {
        transaction.propagateStateChange(TransactionState.ENDED)

        if (ErrorMapping.isServerError(error)) {
            transaction.status = TransactionStatus.INCONCLUSIVE
        }
        transaction.error = error
        listener.onTransactionFailure(transaction, error)
    }

    private suspend fun executeOnline(parameters: AccountParameters): CommonResult<BaseTransaction, MposError> =
        profiler.measureSuspending(
            category = Profiler.Category.TRANSACTION_PROCESSING_EXECUTE,
            startLogMessage = "starting transaction execution",
            logContextBlock = { executedTransaction -> "transaction execution, transaction identifier '${executedTransaction.identifier}'" },
            errorContextBlock = { error -> error.toString() }
        ) {
            // A transaction that was already looked up is executed directly; otherwise it is
            // registered first.
            if (transaction.isTransactionLookedUp) {
                TransactionSuspendHelper.executeTransactionAwait(processor, transaction, parameters, locale)
            } else {
                TransactionSuspendHelper.registerAndExecuteTransactionAwait(processor, transaction, parameters, locale)
            }
        }

    private suspend fun checkPending(transaction: BaseTransaction): CommonResult<BaseTransaction, MposError> {
        // Only PENDING enters monitoring; every other status passes through unchanged.
        return if (transaction.status == TransactionStatus.PENDING) {
            monitorCompletion()
        } else {
            CommonResult.Success(transaction)
        }
    }

    private suspend fun monitorCompletion(): CommonResult<BaseTransaction, MposError> {
        // Raised before monitoring starts so waitForJob and canBeAborted see that monitoring is in
        // progress.
        runningState.value = true
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)

        log("start monitoring")
        val monitorResult = TransactionSuspendHelper.monitorTransactionAwait(workflowHelper, transaction) { message -> log(message) }
        if (monitorResult is CommonResult.Success) {
            runningState.value = false
            return CommonResult.Success(monitorResult.value)
        }
        return monitorResult
    }

    private suspend fun recoverExecution(error: MposError): CommonResult<BaseTransaction, MposError> {
        log("start lookup for execute")
        // Non-server errors skip the lookup and are returned as they came.
        return if (ErrorMapping.isServerError(error)) {
            runRecovery(recoveryHelper, transaction, error, Profiler.Category.TRANSACTION_PROCESSING_EXECUTE_RECOVERY)
        } else {
            CommonResult.Error(error)
        }
    }

    private suspend fun runRecovery(
        recovery: TransactionLookup,
        transaction: BaseTransaction,
        error: MposError,
        category: Profiler.Category
    ): CommonResult<BaseTransaction, MposError> {

        // The tracked transaction is marked INCONCLUSIVE with the error before the lookup runs;
        // the only caller passes this same transaction.
        this.transaction.status = TransactionStatus.INCONCLUSIVE
        this.transaction.error = error

        return TransactionSuspendHelper.lookupTransactionWithRecovery(recovery, profiler, transaction, category, locale) { msg -> log(msg) }
    }

    /**
     * The aborting prompt is shown and the status set to ABORTED with a merchant-aborted code
     * before the void recovery receives the transaction.
     */
    private suspend fun voidTransaction(): VoidRecoveryResult {
        showAbortingPrompt()
        transaction.status = TransactionStatus.ABORTED
        transaction.statusDetails.code = TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED
        log("start void")
        return TransactionVoidRecovery(
            processor = processor,
            transaction = transaction,
            locale = locale,
            profiler = profiler,
            recoveryHelper = recoveryHelper,
            voidQueue = voidQueue,
            featureToggleManager = featureToggleManager
        ).recover()
    }

    /**
     * The localized aborting text is sent over the bus as a text display update.
     */
    private fun showAbortingPrompt() {
        val localizedPrompt = localizationServer.getCenteredLocalizationArray(
            LocalizationPromptParameters.Builder(LocalizationPrompt.TRANSACTION_ABORTING)
                .locale(locale)
                .build()
        )
        bus.post(
            AccessoryDisplayedTextUpdateBusEvent(
                localizedPrompt, DisplayUpdateType.TEXT, DefaultDisplayUpdateSupport(null)
            )
        )
    }

    private fun notifyTransactionListener(listener: TransactionListener) {
        // ERROR passes the stored error; any status other than ERROR, APPROVED or DECLINED, such
        // as PENDING, is reported as an internal inconsistency.
        when (transaction.status) {
            TransactionStatus.ERROR -> listener.onTransactionFailure(transaction, transaction.error)
            TransactionStatus.APPROVED -> listener.onTransactionApproved(transaction)
            TransactionStatus.DECLINED -> listener.onTransactionDeclined(transaction)
            else -> listener.onTransactionFailure(
                transaction,
                DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Unexpected transaction state at this point")
            )
        }
    }

    companion object {
        /**
         * All messages share one fixed tag.
         */
        private fun log(message: String) = logDebug("DefaultAlternativeMethodTransactionWorkflow", message)
    }

}
