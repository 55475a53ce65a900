/*
 * Encodes display lines into the data of an APDU with class 0xD2, instruction 0x01, P1 0x00 and P2
 * 0x01. equals and hashCode compare the line arrays by content, so two commands with the same
 * lines are equal.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class DisplayTextCommand implements ApduCommandSource {

    private String[] lines;

    public DisplayTextCommand(final String[] lines) {
        this.lines = lines;
    }

    @Override
    public ApduCommand toApdu() {
        try {
            ByteArrayOutputStream displayBytes = new ByteArrayOutputStream();
            // Each line is framed as 0x09, its UTF-8 bytes, then 0x0D; a null or empty line
            // becomes 0x09 0x0D 0x0D. For example, {"Hi", null} gives 09 48 69 0D 09 0D 0D.
            for (final String line : lines) {
                displayBytes.write(0x09);
                if (line != null && line.length() > 0) {
                    byte[] displayData = EnDecodeHelper.toUtf8(line);
                    displayBytes.write(displayData);
                } else {
                    displayBytes.write(0x0D);
                }
                displayBytes.write(0x0D);
            }

            return new ApduCommand(
                    (byte) 0xD2,
                    (byte) 0x01,
                    (byte) 0x00,
                    (byte) 0x01,
                    displayBytes.toByteArray()
            );
        } catch (IOException e) {
            // write(byte[]) declares IOException, so it is rethrown here as an unchecked
            // exception.
            throw new RuntimeException("Couldn't create display text data bytes.", e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DisplayTextCommand that = (DisplayTextCommand) o;
        return Arrays.equals(lines, that.lines);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(lines);
    }
}
