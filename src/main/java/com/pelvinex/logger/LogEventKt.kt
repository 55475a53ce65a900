/*
 * Reads the "stacktrace" metadata entry as text or as a Throwable's message, giving null when
 * absent.
 */
@file:JvmName("LogEventKt")

package com.pelvinex.logger

fun LogEvent.stacktrace(): String? = this.metadata["stacktrace"]

fun LogEvent.throwable(): Throwable? = this.metadata["stacktrace"]?.let { Throwable(it) }
