/*
 * Converts a logger event into its serializable model, storing the level as its string form and
 * letting the model generate a new id.
 */
@file:JvmName("LogEventModelKt")

package com.pelvinex.logger.live.impl

import com.pelvinex.logger.LogEvent

internal fun LogEvent.toModel(): LogEventModel {
    return LogEventModel(
        timestamp = this.timestamp,
        message = this.message,
        source = this.source,
        level = this.logLevel.toString(),
        metadata = this.metadata,
    )
}
