package io.mpos.specs.helper;

import io.mpos.specs.iso7816.IsoBlockFrame;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * In ISO 7816 terms, this class handles a stream of data which can consist of
 * several command 'responses'. The command responses can be received in several
 * packets of data.
 * 
 * 
 */
public class IsoBlockFrameReader {

    private static final String TAG = "IsoBlockFrameReader";

    /**
     * Bytes fewer than a full 3-byte header are held here until the next call.
     */
    private byte[] preBuffer;
    private Queue<IsoBlockFrame> completeFrames = new LinkedList<IsoBlockFrame>();

    /**
     * The offset is the next write position in currentResponse. currentResponse is null between
     * frames.
     */
    private int offset = 0;
    private byte[] currentResponse = null;

    public boolean hasCompleteFrame() {
        return !completeFrames.isEmpty();
    }

    /**
     * Returns null when no complete frame is queued.
     */
    public IsoBlockFrame getNextFrame() {
        return completeFrames.poll();
    }

    public void process(byte[] data) {
        process(ByteBuffer.wrap(data));
    }

    /**
     * This method processes a block of data, either the newly received data
     * when invoked for the first time, and data from the
     * remaining part of the buffer when recursively invoking itself.
     */
    public void process(ByteBuffer responseData) {

        // Held-back header bytes are put in front of the new data so the header can be read in one
        // piece.
        if (preBuffer != null) {
            byte[] remaining = responseData.array();
            byte[] newRemaining = new byte[remaining.length + preBuffer.length];
            responseData = ByteBuffer.wrap(newRemaining);
            responseData.put(preBuffer);
            responseData.put(remaining);
            responseData.flip();

            preBuffer = null;
        }

        int remaining = responseData.remaining();

        // With fewer than 3 bytes the length byte is unknown, so the bytes are held back.
        if (currentResponse == null && remaining < 3) {
            preBuffer = new byte[remaining];
            responseData.get(preBuffer);
            return;
        } else if (currentResponse == null) {
            byte[] headerBytes = new byte[3];
            responseData.get(headerBytes);

            // Frame size is the unsigned third header byte plus 4: the 3 header bytes, plus one
            // byte after the data. Length 0x05 gives 9 bytes, and 0xFF gives 259, not 3.
            currentResponse = new byte[ByteHelper.signedByteToUnsigned(headerBytes[2]) + 4];

            System.arraycopy(headerBytes, 0, currentResponse, 0, headerBytes.length);

            // Reset current position
            offset = 3;
        }

        // Copy as much of the available data as the current message still needs
        byte[] remainingBytes = new byte[Math.min(responseData.remaining(), currentResponse.length - offset)];
        responseData.get(remainingBytes);
        System.arraycopy(remainingBytes, 0, currentResponse, offset, remainingBytes.length);
        offset += remainingBytes.length;

        // Response is finished, so add it to complete responses, handle the remaining bytes (as a new response)
        // and read out next ISO7816-4 response
        if (offset == currentResponse.length) {
            // The frame is complete. The state is reset so the next byte is read as a new header.
            completeFrames.add(IsoBlockFrame.deserialize(currentResponse));
            currentResponse = null;
            offset = 0;
        }

        // Handle remaining bytes
        if (responseData.hasRemaining()) {
            // Recurse once per frame boundary within one buffer. A frame cut off at the end is
            // continued on the next call through currentResponse and offset.
            process(responseData);
        }

    }

}
