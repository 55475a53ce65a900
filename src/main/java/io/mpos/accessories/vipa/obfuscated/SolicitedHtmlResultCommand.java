/*
 * Describes a solicited response keyed by the HtmlDisplayResult tag, the same template as
 * SolicitedHtmlDisplayCommand. It also exposes one shared Marker instance.
 */
package io.mpos.accessories.vipa.obfuscated;

import org.jetbrains.annotations.NotNull;

public final class SolicitedHtmlResultCommand implements VipaCommand {
    @NotNull
    public static final Marker INSTANCE = new Marker((byte) 0);

    @Override
    @NotNull
    public final VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.SOLICITED;
    }

    @Override
    @NotNull
    public final CommandSequence getTemplate() {
        return new CommandSequence(new CommandStep(HtmlDisplayResult.TAG_INT));
    }

    public static final class Marker {
        private Marker() {
        }

        /**
         * The byte argument is ignored. Marker holds no state, so any instance is interchangeable
         * with INSTANCE.
         */
        public Marker(final byte used) {
            this();
        }
    }
}
