package io.mpos.specs.iso7816;

import io.mpos.specs.helper.ByteHelper;

import java.nio.ByteBuffer;

/**
 * Represent an ISO block frame made of
 * <ul>
 * <li>Node Address (NAD)</li>
 * <li>Protocol Control Byte (PCB)</li>
 * <li>Length (LEN) that induces that the INF field has a maximum size of 255 bytes</li>
 * <li>INF field (that must not be null)</li>
 * <li>Longitudinal Redundancy Check (LRC) that is computed on creation and checked on deserialization</li>
 * </ul>
 */
public class IsoBlockFrame {
    private byte nad;
    private byte pcb;
    private byte len;
    private byte[] inf;
    private byte lrc;

    public IsoBlockFrame(byte nad, byte pcb, byte[] inf) {
        if (inf == null) {
            throw new IllegalArgumentException("The INF field must not be null!");
        }
        // LEN is a single byte, so INF is limited to 0..255 bytes.
        if (inf.length > 255) {
            throw new IllegalArgumentException("The INF field is too long. It is expected to be less than " +
                    "256 bytes long.");
        }

        this.nad = nad;
        this.pcb = pcb;
        // For 128..255 bytes the stored byte is negative, e.g. 200 becomes (byte) 0xC8 = -56.
        // deserialize reads it back as unsigned.
        this.len = (byte) inf.length;
        this.inf = inf;

        // Must run after nad, pcb, len and inf are assigned, because the LRC covers all of them.
        this.lrc = computeLrc();
    }

    /**
     * Creates a new IsoBlock object without validating its elements. LEN and LRC are left at zero and a null INF
     * field becomes an empty one.
     */
    public static IsoBlockFrame createUnsafeIsoBlockFrame(byte nad, byte pcb,
                                                          byte[] inf) {
        return new IsoBlockFrame(nad, pcb, inf, true);
    }

    /**
     * The boolean only selects this overload. No length limit applies here, and the LRC is not
     * computed.
     */
    private IsoBlockFrame(byte nad, byte pcb, byte[] inf, boolean unsafe) {
        if (inf == null) {
            inf = new byte[0];
        }
        this.nad = nad;
        this.pcb = pcb;
        this.len = 0;
        this.inf = inf;
        this.lrc = 0;
    }

    public static IsoBlockFrame deserialize(byte[] raw) {
        // Four bytes is the smallest frame: NAD, PCB, LEN, LRC with an empty INF.
        if (raw.length < 4) {
            throw new IllegalArgumentException("The raw array is not long enough.");
        }

        final byte nad = raw[0];
        final byte pcb = raw[1];
        final int len = ByteHelper.signedByteToUnsigned(raw[2]);

        if (raw.length != len + 4) {
            throw new IllegalArgumentException("The LEN field information is not correct. " +
                    "Got " + raw.length + " bytes in total, but the LEN field is " + len + "(+4)");
        }

        final byte[] inf = new byte[len];
        System.arraycopy(raw, 3, inf, 0, inf.length);

        final byte receivedLrc = raw[raw.length - 1];

        // The public constructor recomputes the LRC from the received fields, and that value is
        // compared with the last byte. The INF length is already limited to 255 by the LEN byte.
        final IsoBlockFrame frame = new IsoBlockFrame(nad, pcb, inf);

        final byte lrc = frame.getLrc();
        if (receivedLrc != lrc) {
            throw new IllegalArgumentException("The LRC field is not correct!" +
                    ByteHelper.toHexString(receivedLrc) + "!=" + ByteHelper.toHexString(lrc)
                    + ". Data: " + ByteHelper.toHexShortString(raw));
        }

        return frame;
    }

    public byte[] serialize() {
        // NAD, PCB, LEN and LRC take one byte each around INF.
        final ByteBuffer buffer = ByteBuffer.allocate(4 + inf.length);
        buffer.put(nad);
        buffer.put(pcb);
        buffer.put(len);
        buffer.put(inf);
        buffer.put(lrc);
        return buffer.array();
    }

    /**
     * This is the XOR of NAD, PCB, LEN and every INF byte. For example, NAD 0x01, PCB 0x00, LEN
     * 0x01, INF {0x02} gives 0x02.
     */
    private byte computeLrc() {
        byte result = (byte) ((byte) (0 ^ nad) ^ pcb ^ len);
        for (int i = 0; i < inf.length; i++) {
            result = (byte) (result ^ inf[i]);
        }
        return result;
    }

    public byte getNad() {
        return nad;
    }

    public byte getPcb() {
        return pcb;
    }

    public byte getLen() {
        return len;
    }

    public byte[] getInf() {
        return inf;
    }

    public byte getLrc() {
        return lrc;
    }

    @Override
    public String toString() {
        return "IsoBlockFrame{" +
                "nad=" + ByteHelper.toHexString(nad) +
                ", pcb=" + ByteHelper.toHexString(pcb) +
                ", len=" + ByteHelper.toHexString(len) +
                ", inf=" + ByteHelper.toHexString(inf) +
                ", lrc=" + ByteHelper.toHexString(lrc) +
                '}';
    }
}
