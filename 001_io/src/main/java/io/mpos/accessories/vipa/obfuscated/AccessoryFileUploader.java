/*
 * Uploads a list of accessory files one after another. Each upload starts only from the completion
 * callback of the one before it. upload wraps the list in an iterator and hands it to uploadNext,
 * which calls itself from onComplete until the iterator runs out, then reports success with a null
 * result. The first error goes straight to the listener and the remaining files are never sent.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.AccessoryHandlerChain;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

import java.util.Iterator;
import java.util.List;

public final class AccessoryFileUploader {
    /**
     * Created once in the constructor and reused for every file of every upload call.
     */
    private VipaFileUploader uploader;

    public AccessoryFileUploader(final AccessoryHandlerChain channel,
                                 final AccessoryFileService fileService) {
        this.uploader = new VipaFileUploader(fileService, channel);
    }

    public final void upload(final boolean runAsSystem,
                             final List<AccessoryFile> files,
                             final SuccessFailureListener listener) {
        // The same iterator object is captured by every callback in the chain, so the position is
        // kept across the asynchronous steps. An empty list reports success at once without any
        // terminal traffic.
        uploadNext(runAsSystem, files.iterator(), listener);
    }

    private void uploadNext(final boolean runAsSystem,
                            final Iterator<AccessoryFile> files,
                            final SuccessFailureListener listener) {
        if (!files.hasNext()) {
            listener.onSuccess(null);
            return;
        }

        final AccessoryFile file = files.next();

        String.format("Uploading %s  with size %s",
                file.getFilename(), file.getPayload().getSize());

        uploader.upload(file, runAsSystem, new DisplayResultListener() {

            @Override
            public void onComplete(VipaStepHandler handler) {
                // Advancing from inside the callback means the next file is only started after the
                // terminal has finished the previous one.
                uploadNext(runAsSystem, files, listener);
            }

            @Override
            public void onError(VipaStepHandler handler, MposError mposError) {
                listener.onFailure(mposError);
            }
        });
    }
}
