package io.mpos.tlv.references

import io.mpos.tlv.items.TlvTag
import io.mpos.tlv.references.TlvDataLength.Flexible
import io.mpos.util.HexString

/**
 * Class that can be used to create simple {@link TlvReference}s without the need for creating a class extending
 * {@link AbstractTlvReference} for each one.
 */
class GenericTlvReference(
        tag: TlvTag,
        length: TlvDataLength = Flexible,
        shortDescription: String = "Generic reference for tag $tag"
) : AbstractTlvReference<HexString>(tag, HexStringMapper, length) {

    /**
     * Re-exposes the constructor argument. By default it names the tag.
     */
    override val shortDescription = shortDescription
}
