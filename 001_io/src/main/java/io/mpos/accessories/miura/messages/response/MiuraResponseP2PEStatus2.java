/*
 * Reads one status byte from the StatusTag field of a Miura response and derives separate terminal
 * and key statuses from its bits. wrap builds the object, and the constructor copies the response,
 * runs init() and only then reads the field, so both statuses are fixed once construction ends.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.StatusTag;
import io.mpos.accessories.miura.obfuscated.StatusTags;

public class MiuraResponseP2PEStatus2 extends MiuraResponse {
    private Status terminalStatus;
    private Status keyStatus;

    public static MiuraResponseP2PEStatus2 wrap(final MiuraResponse response) {
        return new MiuraResponseP2PEStatus2(response);
    }

    private MiuraResponseP2PEStatus2(final MiuraResponse response) {
        super(response);

        init();

        StatusTag statusTag = StatusTag.fromBytes(getField(StatusTag.TAG));
        byte statusByte = statusTag.getValue();

        keyStatus = Status.NOT_INITIALIZED;
        terminalStatus = Status.NOT_INITIALIZED;

        // Bit 0x80 overrides every other bit, so 0x86 gives CERTIFICATE_ERROR for both statuses,
        // not READY.
        if ((statusByte & 0x80) == 0x80) {
            terminalStatus = Status.CERTIFICATE_ERROR;
            keyStatus = Status.CERTIFICATE_ERROR;
            return;
        }

        // Zero keeps both NOT_INITIALIZED and bit 0x01 sets both to AWAITING_KEYS. Bits 0x02 and
        // 0x04 then raise the key and terminal statuses to READY separately. So 0x03 gives
        // terminal AWAITING_KEYS with key READY, and 0x02 alone leaves terminal NOT_INITIALIZED.
        if (statusByte == 0x00) {
            terminalStatus = Status.NOT_INITIALIZED;
            keyStatus = Status.NOT_INITIALIZED;
        } else if ((statusByte & 0x01) == 0x01) {
            terminalStatus = Status.AWAITING_KEYS;
            keyStatus = Status.AWAITING_KEYS;
        }

        if ((statusByte & 0x02) == 0x02) {
            keyStatus = Status.READY;
        }

        if ((statusByte & 0x04) == 0x04) {
            terminalStatus = Status.READY;
        }
    }

    public enum Status {
        NOT_INITIALIZED,
        AWAITING_KEYS,
        READY,
        CERTIFICATE_ERROR,
        UNKNOWN;

        public static Status[] all() {
            return values().clone();
        }
    }

    @Override
    protected final byte[][] getTags() {
        return new byte[][]{StatusTags.CODE_TAG, StatusTag.TAG};
    }

    public final Status getTerminalStatus() {
        return this.terminalStatus;
    }

    public final Status getKeyStatus() {
        return this.keyStatus;
    }
}
