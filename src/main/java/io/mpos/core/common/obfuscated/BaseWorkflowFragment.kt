/*
 * Base for workflow steps that subclasses start; abort sets the processing state to ABORT and
 * completes the deferred handed out by getCompletionDeferred.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactions.TransactionAction
import io.mpos.transactions.actionresponse.TransactionActionResponse
import kotlinx.coroutines.CompletableDeferred

abstract class BaseWorkflowFragment {
    @JvmField
    protected var processingState = StepStatus.CONTINUE
    private var completionDeferred = CompletableDeferred<Unit>()

    protected fun getCompletionDeferred(): CompletableDeferred<Unit> {
        return completionDeferred
    }

    abstract fun start()

    open fun onTransactionAction(action: TransactionAction?, response: TransactionActionResponse?) {
    }

    open fun abort() {
        processingState = StepStatus.ABORT
        // Completing an already completed deferred does nothing, so repeated abort calls leave it
        // completed.
        completionDeferred.complete(Unit)
    }
}
