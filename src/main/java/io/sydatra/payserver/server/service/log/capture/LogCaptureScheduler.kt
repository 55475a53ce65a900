package io.sydatra.payserver.server.service.log.capture

import java.util.concurrent.Executor

/**
 * [LogCapture] implementation which forwards the work to the provided [logWorkExecutor] and receives the result
 * on the [callbackExecutor].
 */
class LogCaptureScheduler(
    private val logCapture: LogCapture,
    private val callbackExecutor: Executor,
    private val logWorkExecutor: Executor
) : LogCapture {

    override fun invoke(request: LogCapture.Request, callback: (LogCapture.Response) -> Unit) {
        // The capture runs on logWorkExecutor, and each response is re-posted to callbackExecutor
        // rather than run where logCapture delivers it.
        logWorkExecutor.execute {
            logCapture.invoke(request) {
                callbackExecutor.execute { callback(it) }
            }
        }
    }
}
