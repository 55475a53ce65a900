/*
 * Runs a wrapped archiver on one executor and relays each response it gives to the caller's
 * callback through a second executor, itself acting as a LogArchiver.
 */
package io.sydatra.payserver.server.service.log.zip

import java.util.concurrent.Executor

class LogArchiveScheduler(
    private val logArchiver: LogArchiver,
    private val callbackExecutor: Executor,
    private val logWorkExecutor: Executor
) : LogArchiver {

    override fun invoke(request: LogArchiver.Request, callback: (LogArchiver.Response) -> Unit) {
        logWorkExecutor.execute {
            logArchiver(request) { response ->
                callbackExecutor.execute { callback(response) }
            }
        }
    }
}
