/*
 * Defines the serializable form of a log event, which gets a random UUID as its id unless one is
 * passed.
 */
package com.pelvinex.logger.live.impl

import java.util.UUID

import kotlinx.serialization.Serializable

@Serializable
data class LogEventModel(
    val id: String = UUID.randomUUID().toString(),
    val timestamp: Long,
    val message: String,
    val source: String,
    val level: String,
    val metadata: Map<String, String>
)
