/*
 * Prints each log event as one line to stdout or stderr, then its stack trace, if any, to the same
 * stream.
 */
package io.mpos.logger

import com.pelvinex.logger.LogEvent
import com.pelvinex.logger.LogLevel
import com.pelvinex.logger.stacktrace
import java.io.PrintStream

/**
 * Level maps to LogLevel by name, so a name absent from either enum makes valueOf throw.
 */
class PrintLogger @JvmOverloads constructor(level: Level = Level.INFO) : Logger(LogLevel.valueOf(level.name)) {
    override fun consume(event: LogEvent) {
        val tag = event.source
        val message = event.message
        val level = Level.valueOf(event.logLevel.name)
        // Levels declared at or after ERROR go to stderr; every earlier level goes to stdout.
        val output: PrintStream = if (level.compareTo(Level.ERROR) >= 0) System.err else System.out
        // An empty source drops the tag and its slash from the line.
        if (tag.isEmpty()) {
            output.println("${level.short}: $message")
        } else {
            output.println("${level.short}/$tag: $message")
        }
        event.stacktrace()?.let { output.println(it) }
    }
}
