/*
 * Aborts the current accessory interaction by suspending the caller until an abort command on the
 * accessory finishes. Each abort call registers a waiter and puts a new VipaCommandHandler on the
 * handler chain. AbortHandlerCallback then removes that handler. On success it shows the idle
 * screen before the outcome reaches resumeWaiters.
 */
package io.mpos.accessories.vipa.util

import io.mpos.accessories.vipa.AccessoryHandlerChain
import io.mpos.accessories.vipa.AccessoryIo
import io.mpos.accessories.vipa.obfuscated.AbortState
import io.mpos.accessories.vipa.obfuscated.VipaCommandHandler
import io.mpos.accessories.vipa.obfuscated.VipaStepHandler
import io.mpos.shared.accessories.modules.AbstractDisplayModule
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AbortController(
    private val accessoryIo: AccessoryIo,
    private val accessoryHandlerChain: AccessoryHandlerChain,
    private val vipaDisplayModule: AbstractDisplayModule
) {
    private var pendingHandler: VipaStepHandler? = null
    /**
     * Continuations of every abort call still waiting; a single completion resumes all of them
     * together.
     */
    private val waiters = mutableListOf<(AbortOutcome) -> Unit>()

    suspend fun abort(): AbortOutcome {
        return suspendCoroutine { continuation ->
            waiters.add { outcome -> continuation.resume(outcome) }
            val handler = VipaCommandHandler(
                AbortState(),
                accessoryIo,
                AbortHandlerCallback(this) { outcome -> resumeWaiters(outcome) }
            )
            // Only one abort handler stays in the chain. A newer call removes the previous
            // handler, so the earlier caller is resumed by this handler's outcome.
            pendingHandler?.let { accessoryHandlerChain.removeHandler(it) }
            pendingHandler = handler
            accessoryHandlerChain.addHandler(handler)
        }
    }

    internal fun clearPendingHandler(handler: VipaStepHandler?) {
        pendingHandler = null
        if (handler != null) {
            accessoryHandlerChain.removeHandler(handler)
        }
    }

    private fun resumeWaiters(outcome: AbortOutcome) {
        // Copies the list and clears it before invoking, so waiters added meanwhile wait for a
        // later outcome.
        val toResume = waiters.toList()
        waiters.clear()
        toResume.forEach { it(outcome) }
    }

    internal fun showIdleScreen(onComplete: (AbortOutcome) -> Unit) {
        vipaDisplayModule.displayIdleScreen(IdleScreenCallback(onComplete))
    }
}
