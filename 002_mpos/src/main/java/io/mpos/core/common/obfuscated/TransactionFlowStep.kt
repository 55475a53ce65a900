/*
 * Base for one step of a transaction flow: subclasses implement process, may override
 * handleResponse, and share flowState and the completion deferred.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactions.TransactionAction
import io.mpos.transactions.actionresponse.TransactionActionResponse
import kotlinx.coroutines.CompletableDeferred

abstract class TransactionFlowStep {
    @JvmField
    protected var flowState: ContinueOrAbort = ContinueOrAbort.CONTINUE
    protected val completion = CompletableDeferred<Unit>()
    abstract fun process()

    open fun handleResponse(action: TransactionAction?, response: TransactionActionResponse?) {
        // default implementation is to do nothing
        // children can override
    }

    /**
     * Completing a deferred that is already complete has no effect, so a second abort only sets
     * flowState again.
     */
    open fun abort() {
        flowState = ContinueOrAbort.ABORT
        completion.complete(Unit)
    }
}
