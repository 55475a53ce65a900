/*
 * Declares the archiving contract: requests and responses each carry a uuid, Archive lists files,
 * and a response reports an archive, failure or cleared logs.
 */
package io.sydatra.payserver.server.service.log.zip

import java.io.File

interface LogArchiver {

    /**
     * Answers through the callback, so replies may come later.
     */
    operator fun invoke(request: Request, callback: (Response) -> Unit)

    sealed class Request {
        abstract val uuid: String
        data class Archive(override val uuid: String, val files: List<File>) : Request()
        data class ClearLogs(override val uuid: String) : Request()
    }

    sealed class Response {
        abstract val uuid: String
        data class Success(override val uuid: String, val archive: File) : Response()
        data class Failed(override val uuid: String) : Response()
        data class LogsCleared(override val uuid: String) : Response()
    }
}
