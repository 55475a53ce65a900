/*
 * Runs a remote log action at a fixed rate on the given scheduled executor, first after one
 * interval and then every interval. Scheduling the same action again cancels its earlier repeating
 * task before the new one is registered.
 */
package io.sydatra.payserver.server.service.log

import io.sydatra.payserver.server.service.log.remote.RemoteLog
import io.sydatra.payserver.server.service.log.remote.RemoteLogAction
import org.slf4j.Logger
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Will schedule an action on a given interval.
 */
class ActionInterval(
        private val executor: ScheduledExecutorService,
        logger: Logger,
        remoteLogProvider: () -> RemoteLog
) : BaseActionDelayExecutor(logger, remoteLogProvider) {

    override fun invoke(action: RemoteLogAction, delay: Long) {
        cancelAction(action)

        logger.info("Schedule new action: $action with interval: $delay ms")
        // add new action
        val future = executor.scheduleAtFixedRate({
            // Errors are caught here so that one failing run does not suppress all later
            // fixed-rate runs.
            runCatching {
                runAction(action)
            }.onFailure { e ->
                logger.error("Problem when running action: $action", e)
            }
        }, delay, delay, TimeUnit.MILLISECONDS)
        addAction(action, future)
    }

}
