/*
 * Describes a solicited response keyed by the HtmlDisplayResult tag. SolicitedHtmlResultCommand
 * builds an identical template.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class SolicitedHtmlDisplayCommand implements VipaCommand {
    @Override
    public final VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.SOLICITED;
    }

    @Override
    public final CommandSequence getTemplate() {
        return new CommandSequence(new CommandStep(HtmlDisplayResult.TAG_INT));
    }
}
