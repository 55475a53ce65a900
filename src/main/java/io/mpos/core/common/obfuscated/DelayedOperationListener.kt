/*
 * Turns the success callback of a display-text operation into a TextDisplayedSuccess event, which
 * is sent only after the requested display duration has passed. Each callback override hands off
 * to a matching notify method. The success path launches a coroutine on the coordinator's scope,
 * so the delay suspends that coroutine and does not block the thread that delivered the callback.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class DelayedOperationListener(
    private val accessoryCoordinator: AccessoryCoordinator,
    private val displayText: AccessoryCommand.DisplayText
) : GenericOperationSuccessFailureListener<Accessory, Array<String>> {
    fun notifySuccess() {
        // Waits for the requested display duration before reporting the text as shown.
        accessoryCoordinator.scope.launch {
            // DEFAULT sends at once, SHORT waits 1000 ms and LONG waits 3000 ms. The when covers
            // every enum value, so a new duration must be added here.
            delay(
                when (displayText.duration) {
                    AccessoryCommand.DisplayText.DisplayDuration.DEFAULT -> 0L
                    AccessoryCommand.DisplayText.DisplayDuration.SHORT -> 1000L
                    AccessoryCommand.DisplayText.DisplayDuration.LONG -> 3000L
                }
            )
            // The event repeats the command's accessoryId and terminalText; the callback's
            // operator and data are not used.
            accessoryCoordinator.sendEvent(
                AccessoryEvent.TextDisplayedSuccess(
                    accessoryId = displayText.accessoryId,
                    terminalText = displayText.terminalText
                )
            )
        }
    }

    fun notifyFailure() {
        TODO("Not yet implemented")
    }

    override fun onOperationSuccess(operator: Accessory?, data: Array<String>?) {
        notifySuccess()
    }

    override fun onOperationFailure(operator: Accessory?, error: MposError?) {
        notifyFailure()
    }
}
