/*
 * Describes a solicited command made of step 0x6F with one nested step 0x84.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class VipaSimpleCommand implements VipaCommand {
    @Override
    public final ResponseType getResponseType() {
        return ResponseType.SOLICITED;
    }

    @Override
    public final CommandSequence getRequest() {
        return new CommandSequence(new CommandStep(0x6F, new CommandStep(0x84)));
    }
}
