package io.sydatra.payserver.server.service.log

import java.nio.file.Path

data class RemoteLogConfig(
        val service : Service,
        val logCapture : LogCapture)
{
    /**
     * Defaults depend on earlier parameters. With the default strategy, frequencyRunJob is 60_000
     * and frequencyAddJob is 120_000. An empty strategy makes frequencyRunJob equal jobRunTimeout.
     */
    data class Service(
            /**
             * If set, the remote logging is invoked automatically from the server side.
             */
            val isEnabled: Boolean = true,
            /**
             * Configures the number of retries for sending a single log.
             */
            val maxJobRetryCount: Int,
            /**
             * Configures the job run timeout in milliseconds.
             */
            val jobRunTimeout: Long,
            /**
             * Configures the strategy to wait before the next retry, mapping a retry count to a delay in milliseconds.
             */
            val jobDelayFailedStrategy: Map<Int, Long> = mapOf(0 to 60_000L, 1 to 5 * 60_000L),
            /**
             * Configures how many milliseconds to wait between subsequent job runs.
             * Takes the smallest [jobDelayFailedStrategy] delay by default, or [jobRunTimeout] if there is none.
             */
            val frequencyRunJob: Long = jobDelayFailedStrategy.values.minOrNull() ?: jobRunTimeout,
            /**
             * Configures how many milliseconds to wait between subsequently adding jobs.
             * Takes twice the [frequencyRunJob] time by default.
             */
            val frequencyAddJob: Long = frequencyRunJob * 2,
            /**
             * Interval in milliseconds for automatic sending.
             *
             * Set to zero to deactivate.
             */
            val autoSendInterval: Long = 0L
    )

    /**
     * Files larger than maxFileSize bytes are captured from their tail only.
     */
    data class LogCapture(
            /**
             * Local working directory for temporary files created to capture log file content.
             */
            val workingDir: Path,
            /**
             * Limit the log file size captured to the specified byte size (so tail the max specified file size if exceeded)
             */
            val maxFileSize: Long,
            /**
             * Log files to capture, grouped by name.
             */
            val entries: List<Entry> = emptyList()
    ) {
        data class Entry(val groupName: String, val logList : List<String>)
    }
}
