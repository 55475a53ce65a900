package io.mpos.logger

import java.io.PrintStream

class PrintLogger @JvmOverloads constructor(level: Level = Level.INFO) : Logger(level) {
    override fun log(tag: String, message: String, throwable: Throwable?, level: Logger.Level) {
        // Levels declared at or after ERROR go to stderr; every earlier level goes to stdout.
        val output: PrintStream = if (level.compareTo(Level.ERROR) >= 0) System.err else System.out
        if (tag.isEmpty()) {
            output.println("${level.short}: $message")
        } else {
            output.println("${level.short}/$tag: $message")
        }
        throwable?.printStackTrace(output)
    }
}
