package io.sydatra.payserver.server.service.log

import org.slf4j.Logger
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Simple wrapper around a single thread executor to log any uncaught exceptions.
 */
class RemoteLogErrorExecutor(
        private val logger: Logger
) : ScheduledThreadPoolExecutor(1) {

    /**
     * Tasks passed to schedule() keep their exceptions in their futures, so `t` is null for them.
     * Only exceptions escaping a plain execute() task arrive here.
     */
    override fun afterExecute(r: Runnable?, t: Throwable?) {
        // The superclass hook runs first, before the error is logged.
        super.afterExecute(r, t)

        if (t != null) {
            logger.error("Executor occurred an error not caught by implementation", t)
        }
    }
}
