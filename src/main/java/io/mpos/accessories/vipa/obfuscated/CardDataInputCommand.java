/*
 * Builds a card-data input prompt APDU with class 0xD2, instruction 0xF1, P1 0x00 and P2 0x01. Its
 * body is a serialized template holding the language index, the alphanumeric mode and the minimum
 * length, plus the maximum length and the label when they are given. The constructor normalises
 * and checks the length bounds so that toApdu never needs to.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class CardDataInputCommand implements ApduCommandSource {

    private final int inputMode;
    private final int inputEncoding;
    private final String label;
    private final Byte maxLength;
    private final Byte minLength;
    private final VipaAlphanumericBitMask.AlphanumericMode inputOption;

    public CardDataInputCommand(final int inputMode,
                                final int inputEncoding,
                                final String label,
                                final Byte maxLength,
                                final Byte minLength,
                                final VipaAlphanumericBitMask.AlphanumericMode inputOption) {
        this.inputMode = inputMode;
        this.inputEncoding = inputEncoding;
        this.label = label;
        this.maxLength = maxLength;
        // A null or non-positive minimum becomes 0, so minLength is never null afterwards; for
        // example, -5 becomes 0. Because Byte is signed, bytes from 0x80 upward are negative and
        // are also clamped to 0.
        this.minLength = minLength != null && minLength > 0 ? minLength : 0;
        this.inputOption = inputOption;

        if (this.maxLength != null) {
            // Both bounds are compared as unsigned values 0..255, so a maximum of (byte) 0xC8
            // counts as 200, not -56. For example, a minimum of 4 with a maximum of 2 throws.
            final int minLengthUnsigned = ByteHelper.signedByteToUnsigned(this.minLength);
            final int maxLengthUnsigned = ByteHelper.signedByteToUnsigned(this.maxLength);

            if (maxLengthUnsigned < minLengthUnsigned) {
                throw new IllegalArgumentException(String.format("Maximum length %s cannot be less than minimum %s.",
                        maxLength, minLength));
            }
        }

        if (this.minLength < 0) {
            throw new IllegalArgumentException("Minimum length cannot be less than zero.");
        }
    }

    @Override
    public ApduCommand toApdu() {
        final ConstructedTlv template =
                new TagMpiVipaTemplateCommand();

        template.addItem(VipaLanguageIndex.create(inputMode, inputEncoding));
        template.addItem(VipaAlphanumericBitMask.fromMode(inputOption));
        template.addItem(VipaMinNumericDataLength.fromByte(minLength));

        // Optional items are simply omitted from the template when they are null.
        if (maxLength != null) {
            template.addItem(VipaAlphanumericDataLength.fromByte(maxLength));
        }

        if (label != null) {
            template.addItem(VipaAlphanumericData.fromString(label));
        }

        final byte[] bodyBytes = template.serialize();

        return new ApduCommand(
                (byte) 0xD2,
                (byte) 0xF1,
                (byte) 0x00,
                (byte) 0x01,
                bodyBytes
        );
    }
}
