/*
 * Performs the same raw-to-RemoteLogConfig mapping as RemoteLogFactory, with identical defaults,
 * unit conversions and entry filtering. It is a function object, so it can be passed wherever a
 * (RawRemoteLogConfig) -> RemoteLogConfig is expected.
 */
package io.sydatra.payserver.server.service.setup.parser

import io.sydatra.payserver.server.service.log.RemoteLogConfig
import java.nio.file.Paths

/**
 * These constants are private to this file and repeat those in RemoteLogFactory, so a change must
 * be made in both places.
 */
private const val LOG_REMOTE_JOB_MAX_RETRY_COUNT = 3
// 5 minutes in milliseconds
private const val LOG_REMOTE_JOB_MAX_RUN_TIMEOUT: Long = 5L * 60L * 1000L
// 200 MB in bytes
private const val DEFAULT_MAX_FILE_SIZE_BYTES: Long = 200L * 1024L * 1024L

internal object RemoteLogTransformer : (RawRemoteLogConfig) -> RemoteLogConfig {

    override fun invoke(config: RawRemoteLogConfig): RemoteLogConfig {
        // Example: maxJobRuntime 0 gives the 300000 ms default, and 3 gives 180000 ms.
        // intervalUpdate 5 gives 300000 ms.
        val service = RemoteLogConfig.Service(
                isEnabled = config.isEnabled,
                maxJobRetryCount = LOG_REMOTE_JOB_MAX_RETRY_COUNT,
                jobRunTimeout = if (config.maxJobRuntime == 0L) LOG_REMOTE_JOB_MAX_RUN_TIMEOUT else  config.maxJobRuntime * 1000L * 60L,
                autoSendInterval = config.intervalUpdate * 1000 * 60
        )

        // Example: a log list holding one entry with a name and one without yields a single entry.
        // A null logs list on that entry becomes an empty list.
        val logCapture = RemoteLogConfig.LogCapture(
                workingDir = config.workingDir?.let { workingDir -> Paths.get(workingDir) } ?: Paths.get("remoteLogs"),
                maxFileSize = if (config.maxFileSize == 0L) DEFAULT_MAX_FILE_SIZE_BYTES else config.maxFileSize * 1024L * 1024L,
                entries = config.logFiles?.let { logFilesConfig -> logFilesConfig.transformLogEntries() } ?: emptyList()
        )

        return RemoteLogConfig(
                service = service,
                logCapture = logCapture
        )
    }

    // Entries without a name are skipped
    private fun List<RawRemoteLogConfig.LogEntry>.transformLogEntries(): List<RemoteLogConfig.LogCapture.Entry> =
            filter { it.name != null }
                    .map { rawLogEntry ->
                        RemoteLogConfig.LogCapture.Entry(rawLogEntry.name!!, rawLogEntry.logs ?: emptyList())
                    }
}
