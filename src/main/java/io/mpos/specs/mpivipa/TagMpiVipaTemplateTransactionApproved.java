package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Transaction approved template for MPI and VIPA (tag E3).
 * <p>
 * The tag is the template step that VipaTransactionApprovedExtractor matches.
 */
public class TagMpiVipaTemplateTransactionApproved extends AbstractMappedConstructedTlv {
    public static final int TAG = 0xE3;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public TagMpiVipaTemplateTransactionApproved() {
        super(TAG_BYTES);
    }

    @Override
    public String getDescription() {
        return "MPI and VIPA Transaction Approved Template E3";
    }
}
