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

    suspend fun abort(): AbortOutcome {
        // Suspends until a callback resumes it, and a continuation may be resumed only once.
        return suspendCoroutine { continuation ->
            val handler = VipaCommandHandler(
                AbortState(),
                accessoryIo,
                AbortHandlerCallback(this, continuation::resume)
            )
            // A new abort removes any handler still registered, so the chain holds at most one
            // handler from this controller.
            pendingHandler?.let { accessoryHandlerChain.removeHandler(it) }
            pendingHandler = handler
            accessoryHandlerChain.addHandler(handler)
        }
    }

    /**
     * Empties the slot even when handler is null, so a later abort finds nothing to remove.
     */
    internal fun clearPendingHandler(handler: VipaStepHandler?) {
        pendingHandler = null
        if (handler != null) {
            accessoryHandlerChain.removeHandler(handler)
        }
    }

    internal fun showIdleScreen(onComplete: (AbortOutcome) -> Unit) {
        vipaDisplayModule.displayIdleScreen(IdleScreenCallback(onComplete))
    }
}
