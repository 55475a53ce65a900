/*
 * Builds a fixed APDU with class 0xD2, instruction 0x01 and P1 0x01, with P2 taken from the
 * enabled flag; equality and hash depend only on that flag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class EnabledFlagCommand implements ApduCommandSource {

    /**
     * No member changes this field, so every instance sends P2 0x01 and all instances are equal.
     */
    private boolean enabled = true;

    @Override
    public ApduCommand toApdu() {
        return new ApduCommand(
                (byte) 0xD2,
                (byte) 0x01,
                (byte) 0x01,
                enabled ? (byte) 0x01 : (byte) 0x00
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EnabledFlagCommand that = (EnabledFlagCommand) o;
        return enabled == that.enabled;
    }

    @Override
    public int hashCode() {
        return enabled ? 1 : 0;
    }
}
