package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.tlv.items.TlvTag

/**
 * Generic implementation of tlv reference for arbitrary tag. Can be used to parse/create tlv with custom tags.
 *
 * System value raw data in form of [HexString]
 */
internal class GenericTlvReference(
    tag: TlvTag,
    length: TlvDataLength = TlvDataLength.Flexible,
    override val shortDescription: String = "Generic reference for tag $tag"
) : AbstractTlvReference<HexString>(tag, HexStringMapper, length)
