/*
 * Represents constructed tag 71 as a list of child TLV objects kept in the inherited items field.
 * create requires a non-null list and stores it by reference. wrap confirms that a parsed
 * constructed TLV carries this tag before handing its children to create.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;

/**
 * Defines: tag '71', type 'Constructed'
 */
public class TagIssuerScriptTemplate1 extends AbstractMappedConstructedTlv {

    public static int TAG = 0x71;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    /**
     * Private, so outside code cannot build an empty template; create and wrap are the only public
     * routes.
     */
    private TagIssuerScriptTemplate1() {
        super(TAG_BYTES);
    }

    private TagIssuerScriptTemplate1(ArrayList<TlvObject> items) {
        super(TAG_BYTES);
        // This runs after the parent constructor, so the given list replaces items; later changes
        // the caller makes to that list show up in this template.
        this.items = items;
    }

    @Override
    public String getDescription() {
        return "Contains proprietary issuer data for transmission to the ICC before the second GENERATE AC command";
    }

    public static TagIssuerScriptTemplate1 create(ArrayList<TlvObject> items) {
        // Only null throws; an empty list is accepted.
        if (items == null) {
            throw new IllegalArgumentException("'items' must not be null.");
        }
        return new TagIssuerScriptTemplate1(items);
    }

    /**
     * The tag check runs before getItems, so a wrong tag throws without touching the children.
     */
    public static TagIssuerScriptTemplate1 wrap(ConstructedTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return create(tlv.getItems());
    }
}
