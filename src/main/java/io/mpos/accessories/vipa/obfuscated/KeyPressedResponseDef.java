package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

/**
 * An unsolicited key press: an E0 template holding the key-pressed tag (DFA205).
 */
public final class KeyPressedResponseDef implements VipaCommand {

    /**
     * Keys of the terminal's PIN pad, by the ASCII control code the terminal reports for them.
     */
    public enum PinKey {
        ENTER((byte) 0x0D),
        CANCEL((byte) 0x1B),
        BACKSPACE((byte) 0x08),
        UNKNOWN((byte) 0x00);

        private final byte code;

        PinKey(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        public static PinKey fromCode(byte code) {
            for (PinKey key : values()) {
                if (key != UNKNOWN && key.code == code) {
                    return key;
                }
            }
            return UNKNOWN;
        }
    }

    @Override
    public VipaCommand.ResponseType getDirection() {
        return VipaCommand.ResponseType.UNSOLICITED;
    }

    @Override
    public CommandSequence getTemplate() {
        return new CommandSequence(new CommandStep(TagMpiVipaTemplateCommand.TAG, new CommandStep(VipaKeyPressed.TAG_INT)));
    }

    /**
     * The key of the first key-pressed tag in the response; UNKNOWN when there is none.
     */
    public static PinKey parseKey(TlvObject tlv) {
        if (tlv == null) {
            return PinKey.UNKNOWN;
        }
        io.mpos.specs.bertlv.PrimitiveTlv key = TagExtractor.extractFirstPrimitive(VipaKeyPressed.TAG_BYTES, tlv);
        if (key == null || key.getValue() == null || key.getValue().length == 0) {
            return PinKey.UNKNOWN;
        }
        return PinKey.fromCode(VipaKeyPressed.fromTlv(key).getValue()[0]);
    }
}
