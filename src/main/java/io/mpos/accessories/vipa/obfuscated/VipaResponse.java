/*
 * Turns an ISO block frame from the accessory into an APDU response. The response carries its
 * status word, an unsolicited flag taken from the frame's PCB, and a best-effort TLV view of the
 * data.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.iso7816.ApduResponse;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public final class VipaResponse extends ApduResponse {

    /**
     * Set from bit 0x40 of the frame's PCB.
     */
    private boolean unsolicited;
    private TlvObject tlv = null;

    private VipaResponse(byte sw1, byte sw2, byte[] data) {
        super(sw1, sw2, data);
    }

    /**
     * Parse the given frame and deserialize the INF stream into a VipaResponse.
     *
     * @see IsoBlockFrame#getInf()
     */
    public static VipaResponse parseFrame(IsoBlockFrame frame) {
        byte[] inf = frame.getInf();
        ApduResponse apduResponse = ApduResponse.deserialize(inf);
        VipaResponse response = new VipaResponse(apduResponse.getSw1(), apduResponse.getSw2(), apduResponse.getData());
        // Example: a PCB of 0x40 or 0x41 marks the response unsolicited, while 0x00 does not.
        response.unsolicited = (frame.getPcb() & 0x40) == 0x40;

        try {
            // Null or empty data leaves tlv null.
            if (response.getData() != null && response.getData().length > 0) {
                ByteBuffer buffer = ByteBuffer.wrap(response.getData());
                List<TlvObject> items = new LinkedList<>();

                // Top-level TLV objects are read back to back until the buffer is exhausted.
                while (buffer.hasRemaining()) {
                    TlvObject object = TlvObject.deserialize(buffer);
                    items.add(object);
                }

                // A single object is stored as is. Two or more are wrapped in a new
                // ConstructedTlv, so callers get one object either way.
                if (items.size() == 1) {
                    response.tlv = items.get(0);
                } else {
                    ConstructedTlv constructedTlv = new ConstructedTlv();
                    constructedTlv.addItems(items);
                    response.tlv = constructedTlv;
                }
            }
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException | IllegalStateException | BufferUnderflowException | BufferOverflowException e) {
            // parsing is best effort; the raw response data stays available
        }

        // tlv is assigned only after the loop completes, so a parse error leaves it null while the
        // status word and raw data are still returned.
        return response;
    }

    public final TlvObject getTlv() {
        return this.tlv;
    }

    public final boolean isUnsolicited() {
        return this.unsolicited;
    }

    public final boolean isSuccessful() {
        // The response counts as successful only when the status word equals
        // CODE_NORMAL_PROCESSING.
        return getSWCode() == CODE_NORMAL_PROCESSING;
    }

    @Override
    public final String toString() {
        return "VipaResponse{" +
                "statusWord=" + ByteHelper.toHexString(getSw1(), getSw2()) +
                ", isUnsolicited=" + isUnsolicited() +
                ", tlv=" + this.tlv +
                '}';
    }
}
