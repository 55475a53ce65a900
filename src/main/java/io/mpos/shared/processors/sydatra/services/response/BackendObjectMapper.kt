/*
 * Shared JSON settings for backend response DTOs; keys the DTO classes do not declare are skipped
 * when decoding.
 */
package io.mpos.shared.processors.sydatra.services.response

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json

@OptIn(ExperimentalSerializationApi::class)
internal val backendObjectMapper =
        Json {
            ignoreUnknownKeys = true
            // Properties holding null are left out of encoded output.
            explicitNulls = false
            encodeDefaults = true
        }
