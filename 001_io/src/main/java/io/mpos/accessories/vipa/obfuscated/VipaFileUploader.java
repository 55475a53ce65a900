/*
 * Wraps the file service's upload so the upload handler is queued on the handler chain and removed
 * again before the caller's listener hears the outcome. Failures are also logged with the file
 * name.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.AccessoryHandlerChain;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AccessoryFile;

public final class VipaFileUploader {
    private final AccessoryFileService fileService;
    private final AccessoryHandlerChain accessory;

    public VipaFileUploader(AccessoryFileService fileService, AccessoryHandlerChain accessory) {
        this.fileService = fileService;
        this.accessory = accessory;
    }

    /**
     * Uploads a given file to the accessory.
     *
     * @param file     the file to upload
     * @param listener a listener for the request
     */
    public final void upload(AccessoryFile file, boolean overwrite, DisplayResultListener listener) {
        String.format("Now attempting to upload %s.", file.getFilename());

        // The handler passed to each callback is the one removed from the chain, so callers
        // receive a handler that is no longer queued.
        FileUploadTask upload = fileService.upload(file, overwrite, new DisplayResultListener() {
            @Override
            public void onSuccess(VipaStepHandler handler) {
                String.format("%s was uploaded successfully.", file.getFilename());
                accessory.remove(handler);
                listener.onSuccess(handler);
            }

            @Override
            public void onFailure(VipaStepHandler handler, MposError error) {
                Log.e("VipaFileUploader", String.format("%s was NOT uploaded successfully.", file.getFilename()));
                accessory.remove(handler);
                listener.onFailure(handler, error);
            }
        });

        // The handler is queued only after its callbacks are wired up.
        accessory.add(upload);
    }
}
