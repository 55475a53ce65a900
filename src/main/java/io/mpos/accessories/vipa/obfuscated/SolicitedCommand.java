/*
 * Describes a solicited response whose template is a single step keyed by VipaOptionId.TAG_NUMBER,
 * with no nested step.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class SolicitedCommand implements VipaCommand {
    @Override
    public final VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.SOLICITED;
    }

    @Override
    public final CommandSequence getTemplate() {
        return new CommandSequence(new CommandStep(VipaOptionId.TAG_NUMBER));
    }
}
