/*
 * Describes a solicited request whose 0xee step nests steps for the interface device serial
 * number, terminal name and OS version tags.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.emv.TagInterfaceDeviceSerialNumber;

public final class VipaSerialNumberCommand implements VipaCommand {

    @Override
    public final ResponseType getResponseType() {
        return ResponseType.SOLICITED;
    }

    @Override
    public final CommandSequence getRequest() {
        return new CommandSequence(
                new CommandStep(
                        0xee,
                        new CommandStep(TagInterfaceDeviceSerialNumber.TAG),
                        new CommandStep(VipaTerminalNameTlv.tag),
                        new CommandStep(VipaOsVersion.TAG_NUMBER)
                ),
                true
        );
    }

}
