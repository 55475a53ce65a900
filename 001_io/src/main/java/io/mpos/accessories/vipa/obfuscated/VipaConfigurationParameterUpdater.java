/*
 * Rewrites key=value entries in a configuration file on the accessory through a chain of
 * asynchronous steps. It requests the file content, fetches a hash through the file service and
 * compares it with a hash computed over that content. It then uploads the edited text under
 * fileName plus ".tmp" and renames that file over the original. Each step is a handler added to
 * the shared AccessoryHandlerChain and removed in its own callback, and each failing step ends the
 * update with one onFailure call. The fields hold the state of the current update, so one update
 * should finish before the next update call replaces them.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.AccessoryHandlerChain;
import io.mpos.accessories.vipa.util.FileHashCalculator;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.util.MultiBuffer;
import io.mpos.specs.helper.EnDecodeHelper;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public final class VipaConfigurationParameterUpdater {
    final AccessoryHandlerChain accessory;
    private final AccessoryFileService fileService;
    private FileRequestHandler downloader;
    private VipaFileUploader uploader;
    private Map<String, String> replacements;
    String fileName;
    /**
     * The edited content goes here first, so the original file stays untouched if the upload
     * fails.
     */
    String tempFileName;
    ConfigurationUpdateListener listener;

    public VipaConfigurationParameterUpdater(AccessoryHandlerChain accessory, AccessoryFileService fileService) {
        this.accessory = accessory;
        this.fileService = fileService;
        this.downloader = new FileRequestHandler(fileService, accessory);
        this.uploader = new VipaFileUploader(fileService, accessory);
    }

    public final void update(String fileName, Map<String, String> replacements, boolean forceDownload, ConfigurationUpdateListener listener) {

        this.fileName = fileName;
        // Example: "a.cfg" gives the temporary name "a.cfg.tmp".
        this.tempFileName = fileName + ".tmp";
        this.replacements = replacements;
        this.listener = listener;

        // forceDownload is handed to requestFile unchanged; the received bytes then go on to the
        // hash check.
        this.downloader.requestFile(this.fileName, forceDownload, new FileOperationCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                onContentReceived(data);
            }

            @Override
            public void onFailure(@NotNull MposError error) {
                listener.onFailure(error);
            }
        });
    }

    private void onContentReceived(byte[] data) {

        // This handler only supplies the accessory's hash; the content received earlier is
        // captured as data for the comparison.
        AccessoryHandler download = fileService.download(this.fileName, new AccessoryFileService.Listener() {
            @Override
            public void onSuccess(VipaStepHandler handler, String hash) {
                // Each handler removes itself from the chain before the next step starts.
                accessory.remove(handler);
                verifyAndUpdate(hash, data);
            }

            @Override
            public void onFailure(VipaStepHandler handler, MposError error) {
                accessory.remove(handler);
                listener.onFailure(error);
            }
        });
        accessory.add(download);
    }

    private void verifyAndUpdate(String hash, byte[] data) {

        FileHashCalculator fileHashCalculator = FileHashCalculator.calculate(data);
        // Only content whose computed hash equals the accessory's hash is edited. A mismatch ends
        // the update with ACCESSORY_ERROR, and nothing is uploaded.
        if (fileHashCalculator.getHash().equals(hash)) {
            // The bytes are decoded as ASCII and each replacement overwrites the line starting
            // with its key. Keys not found in the file are appended at the end, and the text is
            // encoded back to bytes.
            data = EnDecodeHelper.toAscii(ConfigurationFileEditor.of(EnDecodeHelper.fromAscii(data))
                    .withReplacements(this.replacements)
                    .render());
            AccessoryFile file = new AccessoryFile(this.tempFileName, MultiBuffer.wrap(data));
            // overwrite is false for the temporary file. VipaFileUploader has already removed the
            // upload handler from the chain when onSuccess runs here.
            uploader.upload(file, false, new DisplayResultListener() {
                @Override
                public void onSuccess(VipaStepHandler handler) {
                    renameFile(VipaConfigurationParameterUpdater.this.tempFileName, VipaConfigurationParameterUpdater.this.fileName);
                }

                @Override
                public void onFailure(VipaStepHandler handler, MposError error) {
                    Log.i("VipaConfigurationParameterUpdater", "Uploading temporary file on attempt to update configuration failed.");
                    accessory.remove(handler);
                    listener.onFailure(error);
                }
            });
        } else {
            String message = "Updating configuration file failed. Configuration file hash data are incorrect.";
            Log.i("VipaConfigurationParameterUpdater", message);
            listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, message));
        }
    }

    private void renameFile(String currentFileName, String newFileName) {
        Log.i("VipaConfigurationParameterUpdater", String.format("Renaming file from %s to %s", currentFileName, newFileName));

        // The rename happens only after the full new content is on the accessory. Its success is
        // the only place listener.onSuccess is called.
        DisplayHtmlOperation rename = fileService.rename(currentFileName, newFileName, new DisplayResultListener() {
            @Override
            public void onSuccess(VipaStepHandler handler) {
                accessory.remove(handler);
                listener.onSuccess();
            }

            @Override
            public void onFailure(VipaStepHandler handler, MposError error) {
                Log.i("VipaConfigurationParameterUpdater", "File renaming failed.");
                accessory.remove(handler);
                listener.onFailure(error);
            }
        });
        accessory.add(rename);
    }

    /**
     * Gets onSuccess after a successful rename, or onFailure from whichever step failed.
     */
    public interface ConfigurationUpdateListener {
        void onSuccess();

        void onFailure(MposError error);
    }
}
