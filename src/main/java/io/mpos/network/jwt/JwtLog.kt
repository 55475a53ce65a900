package io.mpos.network.jwt

import io.mpos.logger.logDebug

/**
 * Writes this text as a debug line of the JWT handling.
 */
internal fun String.log() {
    logDebug("JwtToken")
}
