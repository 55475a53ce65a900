/*
 * Wires up remote logging: it builds the executors, the log capture, the archiver and the sender,
 * constructs one RemoteLog, and then points the global event handler at it. Each dispatched
 * RemoteLogEvent is turned into a RemoteLogAction by EventToActionMapper and posted to the action
 * executor, where RemoteLog runs it. Capture, archiving and sending are each given the I/O
 * executor for their work and the action executor as their callback executor. Until initialization
 * finishes, remoteLogEventHandler stays an empty lambda, so events dispatched earlier are dropped.
 */
package io.sydatra.payserver.server.service.log

import io.mpos.externallogger.ExternalLogsUploader
import io.sydatra.payserver.server.service.log.capture.GenericLogCapture
import io.sydatra.payserver.server.service.log.capture.LogCapture
import io.sydatra.payserver.server.service.log.capture.LogCaptureScheduler
import io.sydatra.payserver.server.service.log.capture.file.name.resolver.FileDateResolver
import io.sydatra.payserver.server.service.log.capture.file.name.resolver.FileIndexResolver
import io.sydatra.payserver.server.service.log.capture.file.name.resolver.FileNameResolverComposite
import io.sydatra.payserver.server.service.log.remote.EventToActionMapper
import io.sydatra.payserver.server.service.log.remote.LogSender
import io.sydatra.payserver.server.service.log.remote.LogSenderScheduler
import io.sydatra.payserver.server.service.log.remote.RemoteLog
import io.sydatra.payserver.server.service.log.remote.RemoteLogAction
import io.sydatra.payserver.server.service.log.remote.State
import io.sydatra.payserver.server.service.log.zip.LogArchiveScheduler
import io.sydatra.payserver.server.service.log.zip.LogArchiver
import io.sydatra.payserver.server.service.log.zip.LogZipper
import org.slf4j.LoggerFactory
import java.time.LocalDateTime
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService

/**
 * Handler function that gets assigned upon [RemoteLog] initialization; does nothing until then.
 */
var remoteLogEventHandler: (RemoteLogEvent) -> Unit = {}

//
// Init
//

fun initRemoteLog(config: RemoteLogConfig, loggerUploader: ExternalLogsUploader) {
    // Both executors are RemoteLogErrorExecutor instances that differ only in logger name. One
    // shared ioExecutor serves capture, archiving and sending.
    val actionExecutor = RemoteLogErrorExecutor(LoggerFactory.getLogger("LogRemoteExecutor"))
    val ioExecutor = RemoteLogErrorExecutor(LoggerFactory.getLogger("LogCaptureExecutor"))
    initRemoteLog(config, actionExecutor, ioExecutor, createLogSender(ioExecutor, actionExecutor, loggerUploader))
}

fun initRemoteLog(
    config: RemoteLogConfig,
    actionExecutor: ScheduledExecutorService,
    ioExecutor: ScheduledExecutorService,
    logSender: LogSender
) {
    LoggerFactory.getLogger("ServerConfig").info(config.toString())

    // remoteLog is assigned only at the RemoteLog construction below, after the throttle, debounce
    // and interval helpers exist. The provider lambda reads it when invoked, so calling it during
    // their construction would throw UninitializedPropertyAccessException.
    lateinit var remoteLog: RemoteLog
    // Helper for deferred resolving
    val remoteLogProvider = { remoteLog }

    val actionThrottle =
        ActionThrottle(actionExecutor, LoggerFactory.getLogger("ActionThrottle"), remoteLogProvider = remoteLogProvider)
    val actionDebounce =
        ActionDebounce(actionExecutor, LoggerFactory.getLogger("ActionDebounce"), remoteLogProvider = remoteLogProvider)
    val actionInterval =
        ActionInterval(actionExecutor, LoggerFactory.getLogger("ActionInterval"), remoteLogProvider = remoteLogProvider)
    // Every action, including mapped events, is posted to actionExecutor instead of running on the
    // caller's thread. The lambda reads remoteLog only when the task runs, after it has been
    // assigned.
    val actionDispatch: (action: RemoteLogAction) -> Unit = { action ->
        actionExecutor.execute {
            remoteLog(action)
        }
    }

    val state = State(config.service)
    val capture = createLogCapture(config.logCapture, ioExecutor, actionExecutor)
    val archiver = createLogArchiver(config.logCapture, ioExecutor, actionExecutor)
    val logger = LoggerFactory.getLogger("RemoteLog")

    remoteLog = RemoteLog(
        state = state,
        logger = logger,
        actionDispatch = actionDispatch,
        actionThrottle = actionThrottle,
        actionDebounce = actionDebounce,
        actionInterval = actionInterval,
        uuidGenerator = { UUID.randomUUID().toString() },
        timeStampProvider = { System.currentTimeMillis() },
        logCapture = capture,
        logArchiver = archiver,
        logSender = logSender
    )

    // The handler is assigned last, so no event can reach remoteLog before it exists. Calling
    // initRemoteLog again replaces the handler, and later events go to the new RemoteLog instance.
    remoteLogEventHandler = { event -> actionDispatch(EventToActionMapper(event)) }
}

//
// Helper
//

private fun createLogCapture(
    config: RemoteLogConfig.LogCapture,
    ioExecutor: Executor,
    callbackExecutor: Executor
): LogCapture {
    val logger = LoggerFactory.getLogger("GenericLogCapture")
    // Two resolvers are combined here: a date resolver that receives LocalDateTime.now() through a
    // lambda, and an index resolver.
    val resolver = FileNameResolverComposite(
        listOf(
            FileDateResolver(LoggerFactory.getLogger("FileDateResolver")) { LocalDateTime.now() },
            FileIndexResolver()
        )
    )

    val capture = GenericLogCapture(config, logger, resolver)

    // GenericLogCapture is wrapped in a scheduler that is given ioExecutor for work and
    // callbackExecutor for results; both callers pass the action executor as callbackExecutor.
    return LogCaptureScheduler(capture, callbackExecutor, ioExecutor)
}

private fun createLogArchiver(
    config: RemoteLogConfig.LogCapture,
    ioExecutor: Executor,
    callbackExecutor: Executor
): LogArchiver {
    val logger = LoggerFactory.getLogger("LogZipper")
    val zipper = LogZipper(config, logger)

    return LogArchiveScheduler(zipper, callbackExecutor, ioExecutor)
}

/**
 * Named arguments map the caller's ioExecutor to logWorkExecutor and actionExecutor to
 * callbackExecutor, even though the parameter order differs.
 */
private fun createLogSender(ioExecutor: Executor, callbackExecutor: Executor, loggerUploader: ExternalLogsUploader): LogSender {
    return LogSenderScheduler(callbackExecutor = callbackExecutor, logWorkExecutor = ioExecutor, loggerUploader = loggerUploader)
}
