package com.pelvinex.logger

/**
 * Declared from most to least verbose, so a level compares below every level that is more severe.
 */
enum class LogLevel {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
}
