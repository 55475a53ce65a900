/*
 * Sends styled text or a bitmap idle screen to the terminal through the command handler and turns
 * the handler's Result into Unit or the handler's error. Each callback method starts its suspend
 * counterpart in ingenicoScope and calls success or failure from that coroutine. The idle image
 * depends on remote config first, then on the first idleScreenText entry. idleScreenJob is shared
 * state: scheduling a delayed idle screen, or showing it directly, cancels any idle screen still
 * waiting.
 */
package io.mpos.accessories.ingenico.modules

import io.mpos.accessories.ingenico.commands.interfaces.Handler
import io.mpos.accessories.ingenico.commands.ram.DisplayBitmapCommand
import io.mpos.accessories.ingenico.commands.ram.DisplayStyledTextCommand
import io.mpos.accessories.ingenico.ingenicoScope
import io.mpos.accessories.ingenico.modules.image.ImageRegistry
import io.mpos.platform.errors.MposError
import io.mpos.shared.Result
import io.mpos.shared.accessories.modules.AccessoryDisplayModule
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class IngenicoDisplayModule(private val commandResponseHandler: Handler) : AccessoryDisplayModule {
    companion object {
        const val TAG = "IngenicoDisplayModule"
    }

    /**
     * Only the first entry is read here, and only when remote config is off.
     */
    override var idleScreenText = emptyList<String>()

    /**
     * Holds just the most recently scheduled delayed idle screen.
     */
    private var idleScreenJob: Job? = null

    /**
     * Returns at once; the callbacks run later on the launched coroutine.
     */
    fun display(text: Iterable<String>, success: () -> Unit, failure: (MposError) -> Unit) {
        ingenicoScope.launch {
            when (val result = display(text)) {
                is Result.Value -> success()
                is Result.Error -> failure(result.error)
            }
        }
    }

    override suspend fun display(text: Iterable<String>): Result<Unit> {
        val command = DisplayStyledTextCommand.display(text)
        // The response payload is dropped, and a handler error is returned unchanged.
        return when (val result = commandResponseHandler.handleCommand(command)) {
            is Result.Value -> Result.Value(Unit)
            is Result.Error -> result
        }
    }

    fun displayIdleScreen(success: () -> Unit, failure: (MposError) -> Unit) {
        // Stops a pending delayed idle screen from redrawing over this one.
        cancelDisplayIdleScreenAfterTimeout()
        ingenicoScope.launch {
            when (val result = displayIdleScreen()) {
                is Result.Value -> success()
                is Result.Error -> failure(result.error)
            }
        }
    }

    override suspend fun displayIdleScreen(): Result<Unit> {
        // The branch order sets priority: remote config on always gives idleLogo. With it off,
        // ["Bambora", "x"] gives bambora, and an empty list (firstOrNull is null) gives sydatra.
        val ram = when {
            IngenicoSystemModule.remoteConfig() -> ImageRegistry.idleLogo.ramPath
            idleScreenText.firstOrNull() == "Bambora" -> ImageRegistry.bambora.ramPath
            else -> ImageRegistry.sydatra.ramPath
        }

        val command = DisplayBitmapCommand(ram)
        return when (val result = commandResponseHandler.handleCommand(command)) {
            is Result.Value -> Result.Value(Unit)
            is Result.Error -> result
        }
    }

    fun displayIdleScreenAfterTimeout() {
        cancelDisplayIdleScreenAfterTimeout()
        idleScreenJob = ingenicoScope.launch {
            // The delay is 5000 ms. Cancelling during it skips the draw, and the draw's Result is
            // ignored.
            delay(5000)
            displayIdleScreen()
        }
    }

    fun cancelDisplayIdleScreenAfterTimeout() {
        // Has no effect when nothing is scheduled or the job has already finished.
        idleScreenJob?.cancel()
    }


}
