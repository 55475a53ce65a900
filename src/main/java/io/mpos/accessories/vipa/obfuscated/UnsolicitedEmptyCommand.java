/*
 * Describes an unsolicited message whose template has no steps. It is the unsolicited counterpart
 * of SolicitedEmptyCommand.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class UnsolicitedEmptyCommand implements VipaCommand {
    @Override
    public final VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.UNSOLICITED;
    }

    @Override
    public final CommandSequence getTemplate() {
        return CommandSequence.empty();
    }
}
