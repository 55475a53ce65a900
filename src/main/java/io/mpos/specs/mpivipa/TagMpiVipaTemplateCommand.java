package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Command template for MPI and VIPA (tag E0).
 * <p>
 * The given TLV objects are added as items of the template.
 */
public class TagMpiVipaTemplateCommand extends AbstractMappedConstructedTlv {
    public static final int TAG = 0xE0;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public TagMpiVipaTemplateCommand() {
        super(TAG_BYTES);
    }

    /**
     * Items are added in argument order. Calling with no arguments gives the same empty template
     * as the no-argument constructor.
     */
    public TagMpiVipaTemplateCommand(TlvObject... objects) {
        super(TAG_BYTES);
        for (TlvObject object : objects) {
            addItem(object);
        }
    }

    @Override
    public String getDescription() {
        return "MIURA Command TLV Template E0";
    }
}
