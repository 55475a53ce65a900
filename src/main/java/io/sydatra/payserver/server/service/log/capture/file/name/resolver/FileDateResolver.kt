/*
 * Replaces a [DATE(format)] placeholder in a file path with the current time from timeProvider,
 * formatted by the placeholder's own pattern. Any failure is logged and the path is returned
 * unchanged, always as a one-element list.
 */
package io.sydatra.payserver.server.service.log.capture.file.name.resolver

import java.time.DateTimeException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.slf4j.Logger

// Placeholder of the form [DATE(format)]; the group captures the date format
private const val DATE_PATTERN = "\\[DATE\\(([a-zA-Z\\-\\s]*)\\)\\]"

class FileDateResolver(
    private val logger: Logger,
    private val timeProvider: () -> LocalDateTime
) : FileNameResolver {

    private val pattern = Regex(DATE_PATTERN)

    override fun invoke(filePath: String): List<String> {
        return runCatching {
            val result = pattern.find(filePath)
            // Group 1 holds the format, e.g. yyyy-MM-dd from app-[DATE(yyyy-MM-dd)].log; only
            // letters, hyphens and whitespace match, so a format with colons or dots leaves the
            // path as is.
            val dateFormat = result?.groupValues?.getOrNull(1)
            if (dateFormat != null) {
                replaceDatePatternWithDate(
                    filePath,
                    dateFormat
                )
            } else {
                filePath
            }
        }.onFailure { e ->
            logger.error(
                e.asMessage(),
                e
            )
        }.getOrElse { filePath }
            .let { listOf(it) }
    }

    private fun Throwable.asMessage() =
        when (this) {
            is DateTimeException -> "LocalDateTime format failed"
            is IllegalArgumentException -> "DateTimeFormatter pattern failed"
            else -> "Problem in File Date Resolver"
        }

    private fun replaceDatePatternWithDate(
        fileName: String,
        dateFormat: String
    ): String {
        // The literal replace swaps every copy of this exact placeholder, while a second
        // placeholder with another format stays in the path.
        val replaceTerm = "[DATE($dateFormat)]"
        val date = timeProvider.invoke()
            .format(DateTimeFormatter.ofPattern(dateFormat))
        return fileName.replace(
            replaceTerm,
            date
        )
    }
}
