/*
 * Describes an unsolicited card status message and decodes its status byte into flags. The
 * template expects a TagMpiVipaTemplateCommand step with a nested TagMpiVipaCardStatus step.
 * parseCardStatus later reads that nested primitive from the same kind of object. The two holder
 * classes are plain mutable beans.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.mpivipa.TagMpiVipaCardStatus;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class VipaCardStatusCommand implements VipaCommand {
    @Override
    public final VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.UNSOLICITED;
    }

    @Override
    public final CommandSequence getTemplate() {
        // The outer step is the command template and the inner step is the card status primitive.
        // parseCardStatus relies on that nested primitive being present.
        return new CommandSequence(new CommandStep(TagMpiVipaTemplateCommand.TAG, new CommandStep(TagMpiVipaCardStatus.TAG)));
    }

    /**
     * Reads only the first byte of the first card status primitive in object. Bit 0 sets flagOne
     * and bit 1 sets flagTwo, and higher bits are ignored.
     */
    public static CardStatusFlags parseCardStatus(final TlvObject object) {
        // If the primitive's value is empty, the [0] index throws ArrayIndexOutOfBoundsException.
        byte statusByte = TagMpiVipaCardStatus.wrap(TagExtractor.extractFirstPrimitive(TagMpiVipaCardStatus.TAG_BYTES, object)).getValue()[0];
        CardStatusFlags cardStatusFlags = new CardStatusFlags();
        // The byte is widened to int before masking, so a negative byte still tests cleanly. For
        // example, 0x03 sets both flags and 0x02 sets only flagTwo.
        cardStatusFlags.setFlagOne((statusByte & 1) == 1);
        cardStatusFlags.setFlagTwo((statusByte & 2) == 2);
        return cardStatusFlags;
    }

    /**
     * Mutable holder of a status entry's enabled flag, name, value and description. Before any
     * setter is called these default to false and null.
     */
    public static final class CardStatusDetails {
        private boolean enabled;
        private String name;
        private String value;
        private String description;

        public final boolean getEnabled() {
            return this.enabled;
        }

        public final void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        public final String getName() {
            return this.name;
        }

        public final void setName(final String name) {
            this.name = name;
        }

        public final String getValue() {
            return this.value;
        }

        public final void setValue(final String value) {
            this.value = value;
        }

        public final String getDescription() {
            return this.description;
        }

        public final void setDescription(final String description) {
            this.description = description;
        }
    }

    /**
     * Result of parseCardStatus. Both flags start false and are set from bits 0 and 1 of the
     * status byte.
     */
    public static final class CardStatusFlags {
        private boolean flagOne;
        private boolean flagTwo;

        public final boolean getFlagOne() {
            return this.flagOne;
        }

        public final void setFlagOne(final boolean flag) {
            this.flagOne = flag;
        }

        public final boolean getFlagTwo() {
            return this.flagTwo;
        }

        public final void setFlagTwo(final boolean flag) {
            this.flagTwo = flag;
        }
    }
}
