/*
 * Describes a solicited message keyed by 0xdfdf30. UnsolicitedVipaRequest matches the same step as
 * unsolicited.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class SolicitedVipaRequest implements VipaCommand {
    @Override
    public final VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.SOLICITED;
    }

    @Override
    public final CommandSequence getTemplate() {
        return new CommandSequence(new CommandStep(0xdfdf30));
    }
}
