/*
 * Receives the abort command's result and turns it into an AbortOutcome. It always removes the
 * finished handler from the chain first.
 */
package io.mpos.accessories.vipa.util

import io.mpos.accessories.vipa.obfuscated.DisplayResultListener
import io.mpos.accessories.vipa.obfuscated.VipaStepHandler
import io.mpos.errors.MposError
import io.mpos.logger.logInfo
import io.mpos.logger.logWarn

class AbortHandlerCallback(
    private val controller: AbortController,
    private val onComplete: (AbortOutcome) -> Unit
) : DisplayResultListener {

    override fun onSuccess(chainHandler: VipaStepHandler) {
        logInfo(
            AbortHandlerCallback::class.java.name,
            "Aborted successfully"
        )
        controller.clearPendingHandler(chainHandler)
        // After a successful abort, the outcome is deferred until the idle screen is displayed,
        // and that display result decides between Success and Failure.
        controller.showIdleScreen(onComplete)
    }

    override fun onError(chainHandler: VipaStepHandler, error: MposError) {
        logWarn(
            AbortHandlerCallback::class.java.name,
            "Failed to abort: ${error.errorType} - ${error.developerInfo}"
        )
        controller.clearPendingHandler(chainHandler)
        // No idle screen is shown after a failed abort, and the error itself is only logged.
        onComplete.invoke(AbortOutcome.Failure)
    }

}
