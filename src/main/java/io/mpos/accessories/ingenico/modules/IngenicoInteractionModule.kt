/*
 * Asks the terminal to confirm a DCC offer and maps its answer to a DccResult: Confirm gives the
 * converted amount, Clear gives the original amount, and a handler error becomes DccResult.Error.
 * The callback form runs the suspend form in ingenicoScope and returns the Job.
 */
package io.mpos.accessories.ingenico.modules

import io.mpos.accessories.ingenico.commands.interfaces.Handler
import io.mpos.accessories.ingenico.commands.ram.GetConfirmationDccCommand
import io.mpos.accessories.ingenico.commands.ram.GetConfirmationResponse
import io.mpos.accessories.ingenico.datamodels.DccInfo
import io.mpos.accessories.ingenico.ingenicoScope
import io.mpos.shared.Result
import io.mpos.shared.accessories.modules.AccessoryInteractionModule
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class IngenicoInteractionModule(private val commandResponseHandler: Handler) : AccessoryInteractionModule {
    /**
     * The returned Job lets the caller cancel the coroutine; completed runs inside it.
     */
    fun startDcc(dccInfo: DccInfo, completed: (AccessoryInteractionModule.DccResult) -> Unit): Job {
        return ingenicoScope.launch {
            completed(startDcc(dccInfo))
        }
    }

    override suspend fun startDcc(dccInfo: DccInfo): AccessoryInteractionModule.DccResult {
        val command = GetConfirmationDccCommand(dccInfo)
        val result: Result<GetConfirmationResponse> = commandResponseHandler.handleCommand(command)
        return when (result) {
            is Result.Value -> {
                // This is an expression with no else branch, so every GetConfirmationResponse case
                // needs a branch here.
                when (result.value) {
                    GetConfirmationResponse.Confirm -> AccessoryInteractionModule.DccResult.ConvertedAmount
                    GetConfirmationResponse.Clear -> AccessoryInteractionModule.DccResult.OriginalAmount
                }
            }
            is Result.Error -> {
                // Errors are wrapped rather than thrown, so callers always get a DccResult.
                AccessoryInteractionModule.DccResult.Error(result.error)
            }
        }

    }
}
