/*
 * Turns the raw bytes of the terminal's feature file into TerminalFeatures by decoding them first
 * as UTF-8 text and then as JSON.
 */
@file:JvmName("TerminalFeaturesDecoder")

package io.mpos.accessories.vipa.util

import io.mpos.logger.logWarn
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

private val jsonInstance by lazy {
    // Extra fields beside features are skipped instead of failing. The instance is built once on
    // first use and shared.
    Json { ignoreUnknownKeys = true }
}

// Falls back to an empty set on malformed input; UNKNOWN entries are always dropped
private fun TerminalFeatures.Companion.decodeFeaturesFromString(body: String): TerminalFeatures {
    return try {
        jsonInstance
            .decodeFromString<TerminalFeatures>(body)
    } catch (ex: SerializationException) {
        logWarn("TerminalFeatures", "exception while decoding", ex)
        TerminalFeatures(emptySet())
    }.let { it.copy(features = it.features - TerminalFeature.UNKNOWN) }
}

fun TerminalFeatures.Companion.decodeFeatures(body: ByteArray): TerminalFeatures {
    // decodeToString replaces malformed UTF-8 sequences instead of throwing.
    return decodeFeaturesFromString(body.decodeToString())
}
