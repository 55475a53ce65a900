/*
 * Builds a four-byte APDU with class 0xD0 and instruction 0x05, where P1 is 0x00 when enabled and
 * 0x01 when disabled and P2 is fixed at 0x02; it has no data.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class ActivationCommand implements ApduCommandSource {

    private final boolean enabled;

    public ActivationCommand(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public ApduCommand toApdu() {
        return new ApduCommand(
                (byte) 0xD0,
                (byte) 0x05,
                enabled ? (byte) 0x00 : (byte) 0x01,
                (byte) 0x02
        );
    }
}
