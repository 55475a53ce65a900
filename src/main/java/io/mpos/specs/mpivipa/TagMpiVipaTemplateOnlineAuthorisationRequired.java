package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Online authorisation required template for MPI and VIPA (tag E4).
 * <p>
 * The tag is the template step that OnlineAuthorisationItemsParser matches.
 */
public class TagMpiVipaTemplateOnlineAuthorisationRequired extends AbstractMappedConstructedTlv {
    public static final int TAG = 0xE4;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public TagMpiVipaTemplateOnlineAuthorisationRequired() {
        super(TAG_BYTES);
    }

    @Override
    public String getDescription() {
        return "MPI and VIPA Online Authorisation Required Template E4";
    }
}
