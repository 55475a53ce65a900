package io.mpos.shared.serialization

import java.util.EnumSet
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * An EnumSet Serializer. Reduces boilerplate
 */
open class BaseEnumSetSerializer<EnumType : Enum<EnumType>>(enumSerializer: KSerializer<EnumType>, private val enumClass: Class<EnumType>) : KSerializer<EnumSet<EnumType>> {
    /**
     * Wraps the set serializer so the wire format is a plain set of enum values.
     */
    private val delegateSerializer = SetSerializer(enumSerializer)
    override val descriptor: SerialDescriptor = delegateSerializer.descriptor

    /**
     * The decoded set is copied into an EnumSet of [enumClass] to match the declared type, which
     * also works for an empty set.
     */
    override fun deserialize(decoder: Decoder): EnumSet<EnumType> = EnumSet.noneOf(enumClass).apply { addAll(delegateSerializer.deserialize(decoder)) }

    override fun serialize(encoder: Encoder, value: EnumSet<EnumType>) = delegateSerializer.serialize(encoder, value)
}
