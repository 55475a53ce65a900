/*
 * Handles single commands; the Iterable, Sequence and vararg batch forms all delegate to the
 * iterator overload.
 */
package io.mpos.accessories.ingenico.commands.interfaces

import io.mpos.shared.Result

interface Handler {
    suspend fun <R: Response> handleCommand(command: Command<R>): Result<R>

    suspend fun handleCommands(commands: Iterable<Command<Response>>) =
            handleCommands(commands.iterator())

    suspend fun handleCommands(commands: Sequence<Command<Response>>) =
            handleCommands(commands.iterator())

    suspend fun handleCommands(vararg commands: Command<Response>): Result<Unit> =
            handleCommands(commands.iterator())

    /**
     * Runs commands in order and returns the first Error at once, skipping the rest; an empty
     * iterator yields success.
     */
    suspend fun handleCommands(commands: Iterator<Command<Response>>): Result<Unit> {
        commands.forEach { command ->
            val response = handleCommand(command)

            if (response is Result.Error) {
                return response
            }
        }

        return Result.success()
    }
}
