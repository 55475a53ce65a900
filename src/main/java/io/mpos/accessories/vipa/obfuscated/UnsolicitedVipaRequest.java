/*
 * Describes an unsolicited message keyed by 0xdfdf30. SolicitedVipaRequest matches the same step
 * as solicited.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class UnsolicitedVipaRequest implements VipaCommand {
    @Override
    public final VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.UNSOLICITED;
    }

    @Override
    public final CommandSequence getTemplate() {
        return new CommandSequence(new CommandStep(0xdfdf30));
    }
}
