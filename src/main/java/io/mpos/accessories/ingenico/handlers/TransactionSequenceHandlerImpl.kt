/*
 * Reads the feature variables from the terminal, increments the transaction sequence counter,
 * writes the whole variable set back, and returns the new value only if that write succeeds. The
 * get must come first because the set sends the variables it returned.
 */
package io.mpos.accessories.ingenico.handlers

import io.mpos.accessories.ingenico.commands.interfaces.Handler
import io.mpos.accessories.ingenico.commands.ram.GetFeaturesTlvCommand
import io.mpos.accessories.ingenico.commands.ram.GetFeaturesTlvResponse
import io.mpos.accessories.ingenico.commands.ram.SetFeaturesTlvCommand
import io.mpos.shared.Result
import io.mpos.tlv.references.Emv

internal object TransactionSequenceHandlerImpl : TransactionSequenceHandler {
    override suspend fun getAndUpdateTransactionSequenceCounter(commandResponseHandler: Handler): Result<Long> {
        // If the get fails, this returns at once and nothing is written.
        val response: GetFeaturesTlvResponse = when (val result = commandResponseHandler.handleCommand(GetFeaturesTlvCommand)) {
            is Result.Value -> result.unwrapValue()!! as GetFeaturesTlvResponse
            is Result.Error -> return Result.failure(result.error)
        }

        // Overflow is handled by the EMV tag reference, not here.
        val transactionSequenceCounter: Long =
            Emv.TransactionSequenceCounter.incrementAndHandleOverflow(response.variables.transactionSequenceCounter)
        // copy keeps every other variable, so the set writes them back unchanged.
        val newVariables = response.variables.copy(transactionSequenceCounter = transactionSequenceCounter)

        // If the set fails, the caller gets the error and not the computed counter.
        return when (val result = commandResponseHandler.handleCommand(command = SetFeaturesTlvCommand(newVariables))) {
            is Result.Value -> Result.success(transactionSequenceCounter)
            is Result.Error -> Result.failure(result.error)
        }
    }
}
