package io.sydatra.payserver.server.service.log

import io.sydatra.payserver.server.service.log.remote.RemoteLog
import io.sydatra.payserver.server.service.log.remote.RemoteLogAction
import org.slf4j.Logger
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Will execute the scheduled action after the specified delay.
 * Debounces if the same action is scheduled before execution, will cancel and replace the previous action.
 */
class ActionDebounce(
        private val executor: ScheduledExecutorService,
        logger: Logger,
        remoteLogProvider: () -> RemoteLog
) : BaseActionDelayExecutor(logger, remoteLogProvider) {

    /**
     * Replaces any pending run of an equal action, so only the most recent request runs, `delay`
     * ms after that request.
     */
    override fun invoke(action: RemoteLogAction, delay: Long) {
        // cancel(false) does not interrupt a run already in progress; it only stops a run that has
        // not started.
        cancelAction(action)

        logger.info("Schedule new action: $action run in $delay ms")
        // add new action
        val future = executor.schedule({
            runAction(action)
            // The entry is dropped after running so a later request schedules fresh instead of
            // cancelling a finished future.
            removeAction(action)
        }, delay, TimeUnit.MILLISECONDS)
        // The future is stored so the next invoke for an equal action can cancel it.
        addAction(action, future)
    }

}
