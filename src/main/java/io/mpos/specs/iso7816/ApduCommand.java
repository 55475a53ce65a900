/*
 * Models an ISO 7816 command APDU and turns it into bytes. The constructors fix the four header
 * bytes and may store a data body and an Le byte, and setData derives the Lc encoding from the
 * data length. serialize asks getType which of four layouts applies, judged only from lc and le.
 * It then writes the header, Lc, data and Le in that order into a buffer sized exactly for that
 * layout. Nothing changes an instance after construction.
 */
package io.mpos.specs.iso7816;

import java.nio.ByteBuffer;

/**
 * ISO-7816 APDU command
 */
public class ApduCommand {

    /**
     * Case numbers returned by getType; serialize switches on them to pick the byte layout.
     */
    public static final int TYPE_NODATA_NORESPONSE = 1;
    public static final int TYPE_NODATA_RESPONSE = 2;
    public static final int TYPE_DATA_NORESPONSE = 3;
    public static final int TYPE_DATA_RESPONSE = 4;

    public static final int SMALL_PACKET_MAX_SIZE = 255;

    public static final int BIG_PACKET_MAX_SIZE = 65535;

    private final byte cla;
    private final byte ins;
    private final byte p1;
    private final byte p2;
    /**
     * Starts as a single zero byte, which getType reads as "no data"; setData replaces it.
     */
    private byte[] lc = {0x00};
    private byte[] data = null;
    /**
     * Zero means no Le byte is written, so getType picks a no-response layout.
     */
    private byte le = 0x00;

    public ApduCommand(byte cla, byte ins, byte p1, byte p2) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
    }

    public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        setData(data);
    }

    public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte le) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.le = le;
    }

    public ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data,
                       byte le) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        setData(data);
        this.le = le;
    }

    private void setData(byte[] data) {
        // Rejects bodies over 65535 bytes, the largest value a two-byte extended length can hold.
        if (data.length > BIG_PACKET_MAX_SIZE) {
            throw new RuntimeException("data too big");
        }
        this.data = data;
        // Lc is kept in step with data here because serialize writes both together.
        lc = getDataLength(data);
    }

    private byte[] getDataLength(byte[] data) {
        int length = data.length;
        // Lengths 0 to 254 use one byte. Lengths of 255 and above use the three-byte extended form
        // 00 HH LL, so 300 bytes gives 00 01 2C.
        if (length < 255) {
            return new byte[]{(byte) length};
        }

        return new byte[]{0x00, (byte) (length >>> 8), (byte) (length)};
    }

    public int getType() {
        // An empty data array also yields lc {00}, so it is classified as no data and its body is
        // not written.
        boolean hasLengthField = !(lc[0] == 0x00 && lc.length <= 1);
        boolean isManualResponse = le != 0x00;

        if (hasLengthField) {
            if (isManualResponse) {
                return TYPE_DATA_RESPONSE;
            }
            return TYPE_DATA_NORESPONSE;
        }
        if (isManualResponse) {
            return TYPE_NODATA_RESPONSE;
        }
        return TYPE_NODATA_NORESPONSE;
    }

    public byte[] serialize() {
        ByteBuffer buffer;

        final int type = getType();
        switch (type) {
            case TYPE_NODATA_NORESPONSE: {
                buffer = ByteBuffer.allocate(4);
                buffer.put(cla);
                buffer.put(ins);
                buffer.put(p1);
                buffer.put(p2);
                break;
            }
            case TYPE_NODATA_RESPONSE: {
                buffer = ByteBuffer.allocate(5);
                buffer.put(cla);
                buffer.put(ins);
                buffer.put(p1);
                buffer.put(p2);
                buffer.put(le);
                break;
            }
            case TYPE_DATA_NORESPONSE: {
                buffer = ByteBuffer.allocate(4 + lc.length + data.length);
                buffer.put(cla);
                buffer.put(ins);
                buffer.put(p1);
                buffer.put(p2);
                buffer.put(lc);
                buffer.put(data);
                break;
            }
            case TYPE_DATA_RESPONSE: {
                // An extended Lc of 3 bytes pairs with a two-byte Le (00 then le), hence 6 fixed
                // bytes instead of 5. For example, 300 data bytes give 6 + 3 + 300 = 309.
                buffer = ByteBuffer.allocate((lc.length > 1 ? 6 : 5) + lc.length + data.length);
                buffer.put(cla);
                buffer.put(ins);
                buffer.put(p1);
                buffer.put(p2);
                buffer.put(lc);
                buffer.put(data);
                if (lc.length > 1) {
                    buffer.put((byte) 0x00);
                }
                buffer.put(le);
                break;
            }
            default:
                throw new RuntimeException("Cannot serialize due to invalid type: " + type);
        }

        // The buffer was sized exactly, so its backing array is the complete encoding.
        return buffer.array();
    }

    public byte getCla() {
        return cla;
    }

    public byte getIns() {
        return ins;
    }

    public byte getP1() {
        return p1;
    }

    public byte getP2() {
        return p2;
    }

    public byte[] getLc() {
        return lc;
    }

    public byte[] getData() {
        return data;
    }

    public byte getLe() {
        return le;
    }
}
