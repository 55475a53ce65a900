package io.sydatra.payserver.server.service.log

import io.sydatra.payserver.server.service.log.remote.RemoteLogAction

/**
 * Helper to execute a [RemoteLogAction] with a delay.
 */
interface ActionDelayExecutor {
    /**
     * Schedules `action`; the implementations treat `delay` as milliseconds.
     */
    operator fun invoke(action: RemoteLogAction, delay: Long)
}
