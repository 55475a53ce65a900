package io.mpos.logger.live.crashreporter

import com.pelvinex.logger.Logger

import io.mpos.logger.live.MposLoggerUtils
import io.mpos.logger.live.liveLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * Processes the uncaught exception, prepare and send an event via the Loggy client,
 * for log collecting and alerting
 *
 * @property liveLogger a logger that can send Loggy events.
 * @property oldHandler the original handler is being kept, to keep the app's crash consequence behaviour unchanged.
 */
class SdkUncaughtExceptionHandler(
    private val oldHandler: Thread.UncaughtExceptionHandler?,
    private val liveLogger: Logger,
) : Thread.UncaughtExceptionHandler, CoroutineScope by CoroutineScope(Job() + Dispatchers.Default) {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            val map = buildMap {
                // A null message leaves the key out instead of storing null.
                throwable.message?.let { msg -> put("exceptionMessage", msg) }
                put("stacktrace", throwable.stackTraceToString())
                put("exceptionClass", throwable.javaClass.canonicalName)
                put("threadName", thread.name)
            }

            liveLogger.error(
                throwable.toString(), map
            )

            // The flush is delayed by 200 ms and requested before the previous handler runs,
            // so it is started even if that handler ends the process.
            runBlocking {
                delay(FLUSH_DELAY_MS)
                MposLoggerUtils.flushLogsToServer()
            }

        } finally {
            // Runs even if building or sending the event throws, so the previous handler still
            // decides the crash outcome; with none registered, nothing further happens.
            oldHandler?.uncaughtException(thread, throwable)
        }
    }


    companion object {
        private const val FLUSH_DELAY_MS = 200L

        fun register() {
            val oldHandler = Thread.getDefaultUncaughtExceptionHandler()

            Thread.setDefaultUncaughtExceptionHandler(
                SdkUncaughtExceptionHandler(oldHandler, liveLogger(SdkUncaughtExceptionHandler::class))
            )
        }
    }
}
