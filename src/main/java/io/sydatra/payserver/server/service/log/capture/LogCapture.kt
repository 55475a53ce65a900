/*
 * Defines the contract for capturing and clearing logs. A caller sends one Request and receives
 * the outcome through the callback. Each Response carries the uuid of the request it answers,
 * except AllLogsCleared.
 */
package io.sydatra.payserver.server.service.log.capture

import java.io.File

interface LogCapture {

    operator fun invoke(request: Request, callback: (Response) -> Unit)

    sealed class Request {
        data class CaptureLogs(val uuid: String) : Request()
        data class ClearLogs(val uuid: String) : Request()
        object ClearAllLogs : Request()
    }

    sealed class Response {
        data class CapturedLogs(val uuid: String, val fileList: List<File>) : Response()
        data class ProblemWithLogs(val uuid: String) : Response()
        data class LogsCleared(val uuid: String) : Response()
        object AllLogsCleared : Response()
    }
}
