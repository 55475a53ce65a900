/*
 * Gives workflow steps shared access to the owning workflow's configuration, locale and
 * transaction processor, plus listener notifications, idle screen handling and a recovery-gated
 * step runner. Notifications and the idle screen reset do nothing once processingState is ABORT.
 * executeStep asks a VoidWithRecoveryFragment to recover, maps the result to a flow state, and
 * runs the action only for outcomes that allow continuing.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Abstract base class for a {@link AbstractPaymentWorkflow} fragment.
 */
abstract class WorkflowFragment @JvmOverloads constructor(
    @JvmField protected var transaction: DefaultTransaction,
    protected val workflow: AbstractPaymentWorkflow,
    @JvmField protected var callback: DefaultTransactionListener?,
    val profiler: Profiler,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : BaseWorkflowFragment() {

    /**
     * Read through the workflow on each access rather than stored, so they follow what the
     * workflow currently holds.
     */
    protected val configuration: Configuration
        get() = workflow.configuration

    protected val locale: Locale
        get() = workflow.locale

    protected val transactionProcessor: TransactionProcessor
        get() = workflow.transactionProcessor

    protected fun isQuickChipEnabled() = configuration
        .processingOptionsContainer
        .accessoryBehaviors
        .contains(ProcessingOptions.Behavior.QUICK_CHIP)

    protected open fun notifySuccess() {
        if (processingState == StepStatus.ABORT) {
            return
        }
        callback?.onSuccess()
    }

    protected open fun notifyFailure(error: MposError?) {
        if (processingState == StepStatus.ABORT) {
            return
        }
        callback?.onFailure(error)
    }

    protected fun notifyCancel() {
        if (processingState == StepStatus.ABORT) {
            return
        }
        callback?.onCancelled()
    }

    protected fun resetIdleScreen() {
        if (processingState == StepStatus.ABORT) {
            return
        }

        // Without an accessory there is nothing to reset, and this returns silently.
        val paymentAccessory = transaction.getAccessory() ?: return

        // With a card still inserted the idle screen waits for its removal; otherwise the timer
        // flag is turned off and the idle screen follows the timeout.
        if (paymentAccessory.isCardPresent()) {
            paymentAccessory.showIdleScreenTimerAfterCardRemoval(true)
        } else {
            paymentAccessory.showIdleScreenTimerAfterCardRemoval(false)
            paymentAccessory.getDisplayModule().displayIdleScreenAfterTimeout()
        }
    }

    protected suspend fun executeStep(
        context: VoidWithRecoveryFragment,
        action: suspend () -> Unit,
    ): CommonResult<TransactionFlowState, TransactionFlowState> {
        val result = context.recover().let { state ->
            when (state) {
                VoidRecoveryResult.Recovered -> CommonResult.Error(TransactionFlowState.Approved)
                is VoidRecoveryResult.Failed -> TransactionFlowState.createFailure(state.error)
                VoidRecoveryResult.Completed -> CommonResult.Success(TransactionFlowState.Success)
            }
        }

        // The action runs for Completed, Recovered, and a failure of type
        // TRANSACTION_REVERSAL_SCHEDULED; a Failed state with ACCESSORY_ERROR skips it.
        if (result is CommonResult.Success ||
            (result is CommonResult.Error && result.error == TransactionFlowState.Approved) ||
            (result is CommonResult.Error && (result.error as? TransactionFlowState.Failure)?.error?.errorType == ErrorType.TRANSACTION_REVERSAL_SCHEDULED)
        ) {
            action()
        }

        // The recovery result is returned unchanged whether or not the action ran.
        return result
    }

    companion object
}
