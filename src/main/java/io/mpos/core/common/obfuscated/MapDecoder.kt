/*
 * Decodes a JSON object string into a map, using serializers looked up at runtime from the key and
 * value classes; Java callers see it on SerializationProxy.
 */
@file:JvmName("SerializationProxy")

package io.mpos.core.common.obfuscated

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

fun <S, T> decodeMap(
        json: Json,
        encoded: String?,
        keyClass: Class<S>,
        valueClass: Class<T>
): Map<S, T> {
    // A null string yields an empty map; malformed JSON, or a class with no serializer, throws.
    @Suppress("UNCHECKED_CAST")
    return if (encoded == null) emptyMap()
    else
            json.decodeFromString(
                    MapSerializer(serializer(keyClass), serializer(valueClass)),
                    encoded
            ) as Map<S, T>
}
