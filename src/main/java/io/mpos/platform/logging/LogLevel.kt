/*
 * Declares log levels in ascending ordinal order, from Verbose to Off.
 */
package io.mpos.platform.logging

enum class LogLevel {
    Verbose,
    Debug,
    Info,
    Warn,
    Error,
    Off,
}
