/*
 * Reads a binary file of known total size from the terminal in pieces and returns it whole. start
 * asks for the first range. Each reply's data is appended to one buffer and advances offset, and
 * the next range is requested until offset reaches the total. offset and buffer are never reset,
 * so one instance serves a single read.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.AccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

public final class ReadBinaryHandler implements VipaStepHandler {
    private final AccessoryIo accessory;
    private final ResultCallback<byte[]> callback;
    /**
     * This is the total number of bytes to read, not the size of one request.
     */
    private final int chunkSize;
    private int offset;
    private ByteArrayOutputStream buffer;

    public ReadBinaryHandler(AccessoryIo accessory, int chunkSize, ResultCallback<byte[]> callback) {
        this.accessory = accessory;
        this.chunkSize = chunkSize;
        this.callback = callback;
        this.offset = 0;
        this.buffer = new ByteArrayOutputStream(chunkSize);
    }

    @Override
    public final Collection<? extends VipaCommand> getExpectedResponses() {
        return Collections.singletonList(new SolicitedEmptyCommand());
    }

    @Override
    public final void start() {
        requestNextChunk();
    }

    @Override
    public final void onResponse(VipaResponse response, VipaCommand originalEvent) {
        // Null or empty data ends the read with an error rather than requesting the same range
        // again.
        if (response.getData() != null && response.getData().length != 0) {
            try {
                byte[] data = response.getData();
                this.buffer.write(data);
                this.offset += data.length;
                String str = "downloaded: " + this.offset + " of: " + this.chunkSize;
                // The >= test also ends the read if a reply is longer than requested; the result
                // is the whole buffer.
                if (this.offset >= this.chunkSize) {
                    this.callback.onResult(this, this.buffer.toByteArray());
                } else {
                    requestNextChunk();
                }
            } catch (IOException e) {
                Log.e("VipaReadBinaryHandler", "Can't read chunk", e);
                this.callback.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Unable to read binary file"));
            }
        } else {
            this.callback.onError(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Unable to read binary file due to null response data."));
        }
    }

    @Override
    public final void onError(MposError mposError) {
        this.callback.onError(this, mposError);
    }

    @Override
    public final void onErrorResponse(VipaResponse response) {
        this.callback.onError(this, VipaErrorFactory.fromResponse(response));
    }

    private void requestNextChunk() {
        // at most 252 bytes are requested at once
        int length = 252;
        // Example: a total of 600 gives three requests, at offset 0 for 252 bytes, at 252 for 252,
        // and at 504 for the remaining 96.
        int remaining = this.chunkSize - this.offset;
        if (remaining <= 252) {
            length = remaining;
        }
        ReadRangeCommand readRangeCommand = new ReadRangeCommand(this.offset, length);
        this.accessory.send(readRangeCommand);
    }
}
