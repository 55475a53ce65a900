/*
 * Describes a solicited response matched by a 0x6f step wrapping a 0x80 step.
 * EitherDirectionCommand uses the same template for both directions.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class SolicitedFileCommand implements VipaCommand {
    @Override
    public final VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.SOLICITED;
    }

    @Override
    public final CommandSequence getTemplate() {
        return new CommandSequence(new CommandStep(0x6f, new CommandStep(0x80)));
    }
}
