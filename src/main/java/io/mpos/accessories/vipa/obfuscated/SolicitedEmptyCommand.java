/*
 * Describes a solicited response whose template comes from CommandSequence.empty() and so has no
 * steps to match.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class SolicitedEmptyCommand implements VipaCommand {
    @Override
    public final VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.SOLICITED;
    }

    @Override
    public final CommandSequence getTemplate() {
        return CommandSequence.empty();
    }
}
