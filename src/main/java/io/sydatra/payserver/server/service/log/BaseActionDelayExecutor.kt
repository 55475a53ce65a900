/*
 * Keeps at most one pending future per action in a map that subclasses read and update around
 * scheduling. Running an action fetches the current RemoteLog from the provider at execution time
 * and invokes it with the action.
 */
package io.sydatra.payserver.server.service.log

import io.sydatra.payserver.server.service.log.remote.RemoteLog
import io.sydatra.payserver.server.service.log.remote.RemoteLogAction
import org.slf4j.Logger
import java.util.concurrent.ScheduledFuture

abstract class BaseActionDelayExecutor(
        protected val logger: Logger,
        private val remoteLogProvider: () -> RemoteLog
) : ActionDelayExecutor {

    private val actions: MutableMap<RemoteLogAction, ScheduledFuture<*>> = linkedMapOf()

    protected fun runAction(action: RemoteLogAction) {
        logger.info("Execute action: $action")
        // run
        remoteLogProvider.invoke()(action)
    }

    protected fun cancelAction(action: RemoteLogAction) {
        // Cancels with false so that a run already in progress finishes; if the action has no
        // entry, nothing happens.
        actions.remove(action)?.also {
            logger.info("Cancel previous action: $action")
            it.cancel(false)
        }
    }

    protected fun removeAction(action: RemoteLogAction) {
        actions.remove(action)
    }

    protected fun hasAction(action: RemoteLogAction): Boolean {
        return actions.containsKey(action)
    }

    protected fun addAction(action: RemoteLogAction, future: ScheduledFuture<*>) {
        actions[action] = future
    }

}
