/*
 * Holds one log entry's level, tag and message as mutable fields, with the level defaulting to 2.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

data class LogMessageDTO(
    var level: Int = 2,
    var tag: String = "",
    var message: String = ""
)
