/*
 * Reads, increments and stores the terminal's transaction sequence counter through a command
 * handler.
 */
package io.mpos.accessories.ingenico.handlers

import io.mpos.accessories.ingenico.commands.interfaces.Handler
import io.mpos.shared.Result

internal interface TransactionSequenceHandler {
    suspend fun getAndUpdateTransactionSequenceCounter(commandResponseHandler: Handler): Result<Long>
}
