/*
 * Describes a response accepted in either direction, matched by a 0x6f step that holds a nested
 * 0x80 step.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class EitherDirectionCommand implements VipaCommand {
    @Override
    public final VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.EITHER;
    }

    @Override
    public final CommandSequence getTemplate() {
        return new CommandSequence(new CommandStep(0x6f, new CommandStep(0x80)));
    }
}
