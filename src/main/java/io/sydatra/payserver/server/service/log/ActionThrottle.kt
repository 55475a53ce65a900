package io.sydatra.payserver.server.service.log

import io.sydatra.payserver.server.service.log.remote.RemoteLog
import io.sydatra.payserver.server.service.log.remote.RemoteLogAction
import org.slf4j.Logger
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Throttle will handle incoming action requests by scheduling the action at a later time,
 * the action will only be performed once within the delay.
 *
 * It additionally ignores further scheduling requests for the same action.
 */
class ActionThrottle(
        private val executor: ScheduledExecutorService,
        logger: Logger,
        remoteLogProvider: () -> RemoteLog
) : BaseActionDelayExecutor(logger, remoteLogProvider) {

    override fun invoke(action: RemoteLogAction, delay: Long) {
        // While an equal action is pending, later requests are dropped and the first request's
        // timing stands. Requests at 0s and 2s with a 5s delay give one run at 5s.
        if (hasAction(action)) {
            logger.info("Action already scheduled: $action")
            return
        }

        logger.info("Schedule new action: $action run in: $delay ms")
        val future = executor.schedule({
            runAction(action)
            // Removing the entry after the run lets the next request schedule again.
            removeAction(action)
        }, delay, TimeUnit.MILLISECONDS)
        addAction(action, future)
    }

}
