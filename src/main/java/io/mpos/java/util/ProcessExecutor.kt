package io.mpos.java.util

import java.io.InputStream

/**
 * Runs an operating system command.
 */
fun interface ProcessExecutor {
    /**
     * @return the command's standard output, or null if it could not be started
     */
    fun executeCommand(command: Array<String>): InputStream?
}
