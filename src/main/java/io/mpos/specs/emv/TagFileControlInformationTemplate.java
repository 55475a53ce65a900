/*
 * Represents constructed tag 6F, whose content is a list of nested TLV objects held in the
 * inherited items field. Instances come from the public empty constructor, from create with a
 * non-null list, or from wrap. wrap checks a parsed constructed TLV's tag before passing its child
 * items to create.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;

/**
 * Defines: tag '6F', type 'Constructed'
 */
public class TagFileControlInformationTemplate extends AbstractMappedConstructedTlv {

    public static int TAG = 0x6F;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    /**
     * Public, unlike the list constructor, so callers can start an empty template and fill items
     * through the parent.
     */
    public TagFileControlInformationTemplate() {
        super(TAG_BYTES);
    }
    private TagFileControlInformationTemplate(ArrayList<TlvObject> items) {
        super(TAG_BYTES);
        // This runs after the parent constructor, so the given list replaces whatever the parent
        // put in items; the caller's list object is stored by reference.
        this.items = items;
    }

    @Override
    public String getDescription() {
        return "Identifies the FCI template according to ISO/IEC 7816-4";
    }

    public static TagFileControlInformationTemplate create(ArrayList<TlvObject> items) {
        // Only null is rejected; an empty list makes a valid template.
        if (items == null) {
            throw new IllegalArgumentException("'items' must not be null.");
        }
        return new TagFileControlInformationTemplate(items);
    }

    /**
     * A tag mismatch throws before any child items are read, with the expected tag in hex in the
     * message.
     */
    public static TagFileControlInformationTemplate wrap(ConstructedTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return create(tlv.getItems());
    }
}
