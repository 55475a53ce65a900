/*
 * Copies configured log files into per-request folders under a working directory, and deletes
 * those copies on request. invoke sends each request to a handler and passes the result to the
 * callback on the calling thread. For a capture, each entry's log list is expanded through the
 * file name resolver and only paths that exist are kept. Each kept file is copied into
 * workingDir/uuid/groupName. Clearing removes one uuid folder or the whole working directory.
 */
package io.sydatra.payserver.server.service.log.capture

import io.sydatra.payserver.server.service.log.RemoteLogConfig
import io.sydatra.payserver.server.service.log.capture.LogCapture.Request
import io.sydatra.payserver.server.service.log.capture.LogCapture.Response
import io.sydatra.payserver.server.service.log.capture.file.name.resolver.FileNameResolver
import org.slf4j.Logger
import java.nio.channels.Channels
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Comparator

class GenericLogCapture(
        private val config: RemoteLogConfig.LogCapture,
        private val logger: Logger,
        private val fileNameResolver: FileNameResolver) : LogCapture {

    /**
     * Each request yields exactly one response. The when is exhaustive over the sealed Request, so
     * a new subtype will not compile until it is handled here.
     */
    override fun invoke(request: Request, callback: (Response) -> Unit) {
        val response = when(request) {
            is Request.CaptureLogs -> handle(request)
            is Request.ClearLogs -> handle(request)
            Request.ClearAllLogs -> handleClearAllLogs()
        }
        callback.invoke(response)
    }

    private fun handle(request: Request.CaptureLogs): Response {
        val capturedLogs = captureLog(config.entries, request.uuid).map { it.toFile() }

        // ProblemWithLogs is returned only when no file was copied at all. If some copies fail and
        // others succeed, CapturedLogs lists only the successful ones, and the failures reach only
        // the logger.
        return if (capturedLogs.isEmpty()) {
            Response.ProblemWithLogs(request.uuid)
        } else {
            Response.CapturedLogs(request.uuid, capturedLogs)
        }
    }

    /**
     * Results follow entry order, then resolved-name order within each entry; mapNotNull drops
     * files that could not be copied.
     */
    private fun captureLog(entries: List<RemoteLogConfig.LogCapture.Entry>, uuid: String): List<Path> {
        return entries.flatMap {
            resolveFileNames(it.logList).mapNotNull { file -> captureFile(file, uuid, it.groupName) }
        }
    }

    /**
     * One pattern may resolve to zero or more names. Names that do not exist at this moment are
     * discarded without any log message.
     */
    private fun resolveFileNames(logList: List<String>): List<Path> {
        return logList
                .flatMap { fileNameResolver.invoke(it) }
                .map(Paths::get)
                .filter(Files::exists)
    }

    private fun captureFile(path: Path, uuid: String, groupName: String): Path? {
        // The returns inside runCatching leave captureFile directly with null. Any exception from
        // creating directories, opening or copying is logged and also becomes null.
        return runCatching {
            if (!canCapture(path)) {
                return null
            }

            val tmpLocation = resolveInWorkingDir(Paths.get(uuid, groupName))
            if (tmpLocation == null) {
                logger.error("Log location outside of working directory for: $uuid")
                return null
            }
            Files.createDirectories(tmpLocation)

            val tmpFile = tmpLocation.resolve(path.fileName)

            // Files.copy without options fails when the target exists, so the old copy is removed
            // first. Two sources sharing a file name in one group leave only the last one.
            Files.deleteIfExists(tmpFile)
            Files.newByteChannel(path).use { source ->
                // A file larger than maxFileSize is captured from its tail only.
                source.position(maxOf(0L, source.size() - config.maxFileSize))
                // For example, with a size of 2500 and maxFileSize 1000, copying starts at 1500
                // and takes the last 1000 bytes. A smaller file starts at 0 and is copied whole.
                Files.copy(Channels.newInputStream(source), tmpFile)
            }

            tmpFile
        }.onFailure {
            logger.error("Failed to capture a log file", it)
        }.getOrNull()
    }

    private fun canCapture(path: Path): Boolean {
        return Files.isRegularFile(path) &&
                Files.exists(path)
    }

    /**
     * The check uses the absolute normalized form, but the unnormalized path is returned. With
     * workingDir /data/logs, "a/b" gives /data/logs/a/b, while "../x" normalizes to /data/x and
     * yields null. Path.startsWith compares whole name elements, so /data/logs2 does not match.
     */
    private fun resolveInWorkingDir(relative: Path): Path? {
        val workingDir: Path = config.workingDir
        val base = workingDir.toAbsolutePath().normalize()
        val resolved = workingDir.resolve(relative)
        return if (resolved.toAbsolutePath().normalize().startsWith(base)) resolved else null
    }

    /**
     * LogsCleared is always returned, even when the uuid is rejected, the folder is absent or
     * deletion fails.
     */
    private fun handle(request: Request.ClearLogs): Response {
        val path = resolveInWorkingDir(Paths.get(request.uuid))
        if (path == null) {
            logger.error("Log location outside of working directory for: ${request.uuid}")
        } else if (Files.exists(path)) {
            runCatching {
                // Reverse order deletes children before their parent directories
                Files.walk(path).use { stream ->
                    stream.sorted(Comparator.reverseOrder())
                            .forEach(Files::deleteIfExists)
                }
            }.onFailure {
                logger.error("Failed to clear logs for: ${request.uuid}", it)
            }
        }

        return Response.LogsCleared(request.uuid)
    }

    /**
     * Files.walk includes its start path, so the working directory itself is deleted too;
     * captureFile later recreates what it needs.
     */
    private fun handleClearAllLogs(): Response {
        val path = config.workingDir
        if (Files.exists(path)) {
            runCatching {
                // Reverse order deletes children before their parent directories
                Files.walk(path).use { stream ->
                    stream.sorted(Comparator.reverseOrder())
                            .forEach(Files::deleteIfExists)
                }
            }.onFailure {
                logger.error("Failed to clear all logs", it)
            }
        }

        return Response.AllLogsCleared
    }
}
