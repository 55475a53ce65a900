/*
 * Answers Archive requests by packing the listed files into logs.zip inside the working-directory
 * folder named by the request's uuid, calling back on the same thread with Success or Failed;
 * ClearLogs requests get no callback.
 */
package io.sydatra.payserver.server.service.log.zip

import io.sydatra.payserver.server.service.log.RemoteLogConfig
import io.sydatra.payserver.server.service.log.zip.LogArchiver.Request
import io.sydatra.payserver.server.service.log.zip.LogArchiver.Response
import org.slf4j.Logger
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Zips the log files
 */
class LogZipper(
    private val config: RemoteLogConfig.LogCapture,
    private val logger: Logger
) : LogArchiver {

    override fun invoke(request: Request, callback: (Response) -> Unit) {
        when (request) {
            is Request.Archive -> callback(handle(request))
            is Request.ClearLogs -> {
                // clearing is not handled by the zipper; no callback is sent
            }
        }
    }

    /**
     * Any exception while resolving or zipping is logged and turned into Failed, so each Archive
     * request gets a response.
     */
    private fun handle(request: Request.Archive): Response {
        return try {
            val logDirectory = config.workingDir.resolve(request.uuid)
            // A missing folder fails without creating anything on disk.
            when (Files.notExists(logDirectory)) {
                true -> return Response.Failed(request.uuid)
                false -> Response.Success(request.uuid, zipFiles(logDirectory, request))
            }

        } catch (ex: Throwable) {
            logger.error("Failed to zip files", ex)
            Response.Failed(request.uuid)
        }
    }

    private fun zipFiles(logDirectory: Path, request: Request.Archive): File {
        // The archive sits beside the logs and overwrites any earlier logs.zip there.
        val output = logDirectory.resolve("logs.zip").toFile()
        ZipOutputStream(output.outputStream()).use { zip ->
            request.files.forEach { logFile ->
                zipSingleFile(zip, logFile, logDirectory)
            }
        }
        return output
    }

    private fun zipSingleFile(zip: ZipOutputStream, logFile: File, logDirectory: Path) {
        // entry name is the file path relative to the log directory, with forward slashes
        val fileNameAndFolder = logFile.path.replace(logDirectory.toFile().path, "").replace('\\', '/')
            .trimStart('/')
        // For folder /w/abc and file /w/abc/sub/a.log the entry is sub/a.log; a file outside the
        // folder keeps its whole path minus the leading slash.
        zip.putNextEntry(ZipEntry(fileNameAndFolder))
        Files.copy(logFile.toPath(), zip)
    }
}
