/*
 * Turns a set of active card interfaces into a single P1 mask byte for an APDU with class 0xD0,
 * instruction 0x60 and P2 0x01; it has no data.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.specs.iso7816.ApduCommand;

import java.util.EnumSet;

public final class ActiveInterfaceCommand implements ApduCommandSource {

    private EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces;

    public ActiveInterfaceCommand(
            final EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces) {
        this.activeInterfaces = activeInterfaces;
    }

    @Override
    public ApduCommand toApdu() {
        // The checks run in this order: ICC and MAGSTRIPE together give 0x1D, ICC alone gives
        // 0x5D, MAGSTRIPE alone gives 0x9D. Any other set, including an empty one, leaves the mask
        // at 0. Other members of the set never affect the result, so {ICC} yields P1 0x5D.
        byte interfaceMask = 0;

        if (activeInterfaces
                .contains(AbstractCardProcessingModule.ActiveInterface.ICC)
                && activeInterfaces
                .contains(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE)) {
            interfaceMask = 0x1D;
        } else if (activeInterfaces
                .contains(AbstractCardProcessingModule.ActiveInterface.ICC)) {
            interfaceMask = 0x5D;
        } else if (activeInterfaces
                .contains(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE)) {
            // 0x9D is 157, which is above the byte range, so the cast stores it as -99 while
            // sending the same bit pattern.
            interfaceMask = (byte) 0x9D;
        }

        return new ApduCommand(
                (byte) 0xD0,
                (byte) 0x60,
                interfaceMask,
                (byte) 0x01
        );
    }
}
