/*
 * Describes an unsolicited message whose template is a TagMpiVipaTemplateCommand step with a
 * nested 0xdfa310 step. extractTagValue reads that nested primitive back out of a received object.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class VipaUnsolicitedTagCommand implements VipaCommand {
    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xdfa310);

    @Override
    public final VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.UNSOLICITED;
    }

    @Override
    public final CommandSequence getTemplate() {
        // The nested step repeats the 0xdfa310 literal behind TAG_BYTES, so both must change
        // together or matching and extraction will disagree.
        return new CommandSequence(new CommandStep(TagMpiVipaTemplateCommand.TAG, new CommandStep(0xdfa310)));
    }

    /**
     * Returns the value of the first 0xdfa310 primitive in object. When none is found it returns
     * null, so callers must check before using the bytes.
     */
    public static byte[] extractTagValue(final TlvObject object) {
        PrimitiveTlv tlv;
        return (tlv = TagExtractor.extractFirstPrimitive(VipaUnsolicitedTagCommand.TAG_BYTES, object)) == null ? null : tlv.getValue();
    }
}
