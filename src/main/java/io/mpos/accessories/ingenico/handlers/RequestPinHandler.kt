/*
 * Requests an online PIN by sending a keypad control command with the amount and locale through
 * the shared command handler, then maps the outcome to a RequestPinResult. A handler error becomes
 * Failure, a cancel keeps its reason, and a success turns the pin block and KSN into strings.
 */
package io.mpos.accessories.ingenico.handlers

import io.mpos.accessories.ingenico.commands.interfaces.Handler
import io.mpos.accessories.ingenico.commands.ram.KeypadControlCommand
import io.mpos.accessories.ingenico.commands.ram.KeypadControlResponse
import io.mpos.platform.string.SdkLocale
import io.mpos.shared.Result
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule.RequestPinResult
import io.mpos.shared.transactions.Amount

internal class RequestPinHandler(private val commandResponseHandler: Handler) {

    suspend fun requestPin(amount: Amount, locale: SdkLocale): RequestPinResult {
        // The cast assumes the handler answers this command with a KeypadControlResponse; any
        // other value type throws ClassCastException.
        return when (val result = commandResponseHandler.handleCommand(KeypadControlCommand(amount, locale))) {
            is Result.Value -> toRequestPinResult(result.value as KeypadControlResponse)
            is Result.Error -> RequestPinResult.Failure(result.error)
        }
    }

    private fun toRequestPinResult(response: KeypadControlResponse): RequestPinResult {
        return when (response) {
            is KeypadControlResponse.Success -> RequestPinResult.Success(
                response.pinBlock.toString(),
                response.ksn.toString()
            )
            is KeypadControlResponse.Cancel -> RequestPinResult.Cancel(response.cancelReason)
        }
    }
}
