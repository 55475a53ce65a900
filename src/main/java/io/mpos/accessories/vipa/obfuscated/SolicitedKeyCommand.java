/*
 * Describes a solicited response keyed by 0xdf8301, the same number VipaAlphanumericData uses as
 * its tag.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class SolicitedKeyCommand implements VipaCommand {
    @Override
    public final VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.SOLICITED;
    }

    @Override
    public final CommandSequence getTemplate() {
        return new CommandSequence(new CommandStep(0xdf8301));
    }
}
