/*
 * Wraps a Miura response that reports a failed transaction and maps its SW2 byte to a failure
 * Type. The constructor accepts only SW1 0x9f and throws a RuntimeException for any other SW1, so
 * wrap returns no object for other responses.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseTransactionFailed extends MiuraResponse {
    private Type type = Type.Unknown;
    public enum Type {
        Unknown((byte) 0xff),
        InvalidDataInAPDU((byte) 0x21),
        TerminalNotReady((byte) 0x22),
        InvalidCardOrNoCardResponse((byte) 0x25),
        AlreadyInProgress((byte) 0x26),
        DataMissingFromAPDU((byte) 0x27),
        MissingFile((byte) 0x2a),
        ICCReadError((byte) 0x30),
        InvalidIssuerPublicKey((byte) 0x40),
        UnsupportedCard((byte) 0x28),
        NoSmartCard((byte) 0x23),
        UserCanceled((byte) 0x41),
        NFCTimedOut((byte) 0x42),
        NFCOtherInterfaceIccUsed((byte) 0x43),
        NFCOtherInterfaceMagstripeUsed((byte) 0x44),
        NFCFallbackToICCorMSR((byte) 0xc1),
        NFCRestartNFC((byte) 0xc2),
        NFCFallbackToICCOnly((byte) 0xc3),
        NFCError((byte) 0xcf),
        ;

        public static Type[] all() {
            return Type.values().clone();
        }

        /**
         * Scans the codes one by one. They are all distinct, so at most one entry matches, and an
         * unlisted byte such as 0x29 yields Unknown just as 0xff does.
         */
        public static Type fromCode(byte sw2) {
            for (Type t: all()) {
                if (t.code == sw2) {
                    return t;
                }
            }
            return Unknown;
        }

        private byte code;
        private Type(byte code) {
            this.code = code;
        }

    }

    private MiuraResponseTransactionFailed(MiuraResponse response) {
        super(response);
        init();
        // The cast is needed because byte is signed: 0x9f on its own is the int 159, which no byte
        // value equals.
        if (response.getSw1() == (byte) 0x9f) {
            type = Type.fromCode(response.getSw2());
        } else {
            throw new RuntimeException("Got response SW1 that i cannot handle!");
        }
    }

    public final Type getType() {
        return type;
    }

    public static MiuraResponseTransactionFailed wrap(MiuraResponse response) {
        return new MiuraResponseTransactionFailed(response);
    }
}
