/*
 * Describes a solicited command under the MPI VIPA command template tag, with nested steps
 * 0xdfed6c and 0xdfed03 in that order.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class VipaSolicitedCommand implements VipaCommand {

    @Override
    public final ResponseType getResponseType() {
        return ResponseType.SOLICITED;
    }

    @Override
    public final CommandSequence getRequest() {
        return new CommandSequence(
                new CommandStep(
                        TagMpiVipaTemplateCommand.TAG,
                        new CommandStep(0xdfed6c), new CommandStep(0xdfed03)
                )
        );
    }

}
