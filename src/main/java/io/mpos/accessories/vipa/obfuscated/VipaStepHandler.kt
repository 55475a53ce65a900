package io.mpos.accessories.vipa.obfuscated

import io.mpos.errors.MposError

/**
 * One step of the conversation with a VIPA terminal, run by the accessory's
 * [io.mpos.accessories.vipa.AccessoryHandlerChain]. The step sends its commands when started; the
 * chain hands it each successful response that matches one of its expected [VipaCommand]s, each
 * failed solicited response (status word other than 90 00), and transport failures.
 *
 * The steps name these members in several ways (start/execute, handleResponse/onResponse/
 * onCommandComplete, ...); each group of names is one member, so a step overrides one name of each
 * group and the others answer through it.
 */
interface VipaStepHandler {

    /** The responses this step waits for. */
    val commands: Collection<@JvmWildcard VipaCommand>
        get() = getExpectedResponses()

    fun getExpectedResponses(): Collection<@JvmWildcard VipaCommand> = commands

    /** Sends the step's first command. */
    fun start() {
        execute()
    }

    fun execute() {
        start()
    }

    /** A successful response that matched [command], one of [commands]. */
    fun handleResponse(response: VipaResponse, command: VipaCommand) {
        onResponse(response, command)
    }

    fun onResponse(response: VipaResponse, command: VipaCommand) {
        onCommandComplete(response, command)
    }

    fun onCommandComplete(response: VipaResponse, command: VipaCommand) {
        handleResponse(response, command)
    }

    /** A solicited response whose status word reports an error. */
    fun handleError(response: VipaResponse) {
        onErrorResponse(response)
    }

    fun onErrorResponse(response: VipaResponse) {
        onResponseError(response)
    }

    fun onResponseError(response: VipaResponse) {
        onUnexpectedResponse(response)
    }

    fun onUnexpectedResponse(response: VipaResponse) {
        handleError(response)
    }

    /** The link failed or the session was cleared while the step was running. */
    fun handleFailure(error: MposError) {
        onError(error)
    }

    fun onError(error: MposError) {
        handleFailure(error)
    }

    /** Called when the chain drops the step. */
    fun dispose() {}
}
