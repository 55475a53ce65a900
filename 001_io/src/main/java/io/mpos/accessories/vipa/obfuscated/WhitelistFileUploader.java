/*
 * Uploads whitelist files and then runs one follow-up command obtained from the file service.
 * uploadRequirements turns each requirement's name and data into an AccessoryFile and delegates to
 * uploadFiles. uploadFiles runs AccessoryFileUploader with runAsSystem false. Only after every
 * file has succeeded is a task created with dispatcher.createTask and added to the channel, and
 * that task's outcome decides the result, with success reported as true. If an upload fails, the
 * follow-up task is skipped and the error is passed straight to the listener.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.AccessoryHandlerChain;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.LinkedList;
import java.util.List;

public final class WhitelistFileUploader {

    AccessoryHandlerChain channel;
    private AccessoryFileUploader uploader;
    AccessoryFileService dispatcher;

    public WhitelistFileUploader(final AccessoryHandlerChain channel,
                                 final AccessoryFileUploader uploader,
                                 final AccessoryFileService dispatcher) {
        this.channel = channel;
        this.uploader = uploader;
        this.dispatcher = dispatcher;
    }

    public final void uploadRequirements(final List<WhitelistAccessoryRequirement> requirements,
                                         final SuccessFailureListener listener) {

        // Keeps the order of the requirements list. An empty list uploads nothing, but the
        // follow-up task still runs.
        final List<AccessoryFile> files = new LinkedList<>();

        for (final WhitelistAccessoryRequirement req : requirements) {
            final AccessoryFile file = new AccessoryFile(req.getName(), req.getData());
            files.add(file);
        }

        uploadFiles(files, listener);
    }

    public final void uploadFiles(final List<AccessoryFile> files,
                                  final SuccessFailureListener listener) {

        // Files of this class are always uploaded with runAsSystem false.
        boolean runAsSystem = false;

        uploader.upload(runAsSystem, files, new SuccessFailureListener() {
            @Override
            public void onSuccess(final Object ignored) {
                // The task is created only inside the success callback, so nothing is queued when
                // any file fails.
                final CommandTask enableTask =
                        dispatcher.createTask(new DisplayResultListener() {
                            @Override
                            public void onComplete(final VipaStepHandler handler) {
                                // The task removes its own handler from the chain before
                                // reporting, in both outcomes.
                                channel.remove(handler);
                                listener.onSuccess(true);
                            }

                            @Override
                            public void onError(final VipaStepHandler handler,
                                                final MposError mposError) {
                                channel.remove(handler);
                                listener.onFailure(mposError);
                            }
                        });
                channel.add(enableTask);
            }

            @Override
            public void onFailure(final MposError mposError) {
                listener.onFailure(mposError);
            }
        });
    }
}
