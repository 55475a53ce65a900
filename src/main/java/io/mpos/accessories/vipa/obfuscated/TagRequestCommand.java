/*
 * Builds an APDU with class 0x00, instruction 0xB1 and zero P1 and P2. Its body is a template
 * holding one item built from tagValue.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class TagRequestCommand implements ApduCommandSource {

    /**
     * Passed unchanged to VipaNumberOfBytesToRead.fromInt; nothing in this class checks its range.
     */
    private int tagValue;

    public TagRequestCommand(final int tagValue) {
        this.tagValue = tagValue;
    }

    @Override
    public ApduCommand toApdu() {
        final ConstructedTlv bodyTag =
                new TagMpiVipaTemplateCommand();

        bodyTag.addItem(VipaNumberOfBytesToRead.fromInt(this.tagValue));

        final byte[] bodyBytes = bodyTag.serialize();

        return new ApduCommand(
                (byte) 0x00,
                (byte) 0xB1,
                (byte) 0x00,
                (byte) 0x00,
                bodyBytes
        );
    }
}
