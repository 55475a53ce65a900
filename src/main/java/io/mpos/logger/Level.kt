/*
 * Five log levels in declaration order; short holds each name's first letter, e.g. "W".
 */
package io.mpos.logger

enum class Level {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR;

    val short: String = toString().first().toString()
}
