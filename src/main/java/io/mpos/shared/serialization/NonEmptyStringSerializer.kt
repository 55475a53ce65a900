package io.mpos.shared.serialization

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A string that is either absent or has content: an empty string is read and written as null.
 */
@OptIn(ExperimentalSerializationApi::class)
object NonEmptyStringSerializer : KSerializer<String?> {
    private val delegate = String.serializer().nullable

    override val descriptor: SerialDescriptor = delegate.descriptor

    override fun deserialize(decoder: Decoder): String? = delegate.deserialize(decoder)?.takeIf { it.isNotEmpty() }

    override fun serialize(encoder: Encoder, value: String?) = delegate.serialize(encoder, value?.takeIf { it.isNotEmpty() })
}
