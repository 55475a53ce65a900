/*
 * Selects a named file on the accessory and reports its size. start sends SelectAppCommand with
 * the name. The reply routed through SolicitedFileCommand carries a file-size tag, which is read
 * as an unsigned 32-bit number and returned in a SelectedFile. A status-word error yields an
 * ACCESSORY_ERROR naming the file, and transport failures are forwarded unchanged.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.AccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagExtractor;

import java.util.Arrays;
import java.util.Collection;

public final class VipaSelectFileHandler implements VipaStepHandler {
    private final AccessoryIo connection;
    private String fileName;
    private final ResultCallback<SelectedFile> callback;
    /**
     * Set only by handleResponse, so it stays zero until a reply has been parsed.
     */
    private int fileSize;

    public VipaSelectFileHandler(AccessoryIo connection, String fileName, ResultCallback<SelectedFile> callback) {
        this.connection = connection;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public final Collection<? extends VipaCommand> getCommands() {
        return Arrays.asList(new SolicitedFileCommand());
    }

    @Override
    public final void start() {
        this.connection.sendCommand(new SelectAppCommand(this.fileName));
    }

    @Override
    public final void handleResponse(VipaResponse response, VipaCommand command) {
        // Responses to any other command are ignored and no callback fires.
        if (!(command instanceof SolicitedFileCommand)) return;

        TlvObject tlvData = response.getTlv();
        // Only the first primitive with the size tag found anywhere in the reply is used.
        VipaFileSize vipaFileSize = VipaFileSize.fromTlv(TagExtractor.extractFirstPrimitive(VipaFileSize.TAG_BYTES, tlvData));
        this.fileSize = ByteHelper.to32BitUnsignedInteger(vipaFileSize.getValue());

        Log.i("VipaSelectFileHandler", String.format("Selected file '%s' selected with size %d.", this.fileName, this.fileSize));

        final SelectedFile selectedFile = new SelectedFile(this.fileSize, this.fileName);
        this.callback.onResult(this, selectedFile);
    }

    @Override
    public final void handleError(VipaResponse response) {
        // This message names the file and leaves out the status bytes, unlike the other handlers'
        // SW messages.
        final String msg = String.format("Selecting file '%s' failed.", this.fileName);

        final DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR, msg);
        this.callback.onError(this, error);
    }

    @Override
    public final void handleFailure(MposError error) {
        this.callback.onError(this, error);
    }

    public static final class SelectedFile {
        private final int size;

        public SelectedFile(int size, String fileName) {
            this.size = size;
        }

        public final int getSize() {
            return this.size;
        }
    }
}
