package io.mpos.accessories.vipa.obfuscated

import io.mpos.logger.Logger

/**
 * Debug line of the VIPA steps, under one tag.
 */
internal fun String.logDebug() {
    Logger.logger?.debug("Vipa", this)
}
