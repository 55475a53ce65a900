/*
 * Mutable holder for raw remote log settings, defaulting to false, zero or null. RemoteLogFactory
 * and RemoteLogTransformer map it to a RemoteLogConfig.
 */
package io.sydatra.payserver.server.service.setup.parser

internal class RawRemoteLogConfig {
    var isEnabled: Boolean = false
    var intervalUpdate: Long = 0L
    var maxJobRuntime: Long = 0L
    var maxFileSize: Long = 0L
    var workingDir: String? = null
    var logFiles: List<LogEntry>? = null

    internal class LogEntry {
        var name: String? = null
        var logs: List<String>? = null
    }
}
