package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DelayedOperationListener(
    private val accessoryCoordinator: AccessoryCoordinator,
    private val displayText: AccessoryCommand.DisplayText
) : GenericOperationSuccessFailureListener {
    /**
     * Returns at once, and the event is sent later from the coordinator scope, so callers never
     * wait out the delay.
     */
    fun notifySuccess() {
        // Waits for the requested display duration before reporting the text as shown.
        accessoryCoordinator.scope.launch {
            // DEFAULT reports immediately, SHORT waits 1000 ms and LONG 3000 ms.
            delay(
                when (displayText.duration) {
                    AccessoryCommand.DisplayText.DisplayDuration.DEFAULT -> 0L
                    AccessoryCommand.DisplayText.DisplayDuration.SHORT -> 1000L
                    AccessoryCommand.DisplayText.DisplayDuration.LONG -> 3000L
                }
            )
            accessoryCoordinator.sendEvent(
                AccessoryEvent.TextDisplayedSuccess(
                    accessoryId = displayText.accessoryId,
                    text = displayText.terminalText
                )
            )
        }
    }

    fun notifyFailure() {
        TODO("Not yet implemented")
    }

    /**
     * Both arguments are ignored, and the event takes its id and text from the command.
     */
    override fun onOperationSuccess(operator: Any?, data: Any?) {
        notifySuccess()
    }

    override fun onOperationFailure(operator: Any?, error: MposError?) {
        notifyFailure()
    }
}
