/*
 * Asks the user to confirm on the Miura accessory. start() shows the prompt text, optionally
 * centred to the display's line width, and then queues a KeyConfirmationHandler whose key
 * callbacks end the interaction only for keys listed in the parameters. finish() optionally
 * returns to the idle screen, and notifyResult() then resets state and reports the key, the error
 * or an abort to the listener. abort() removes the handler directly and reports an abort; it is
 * ignored unless start() ran and no abort is pending.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationServer;

public final class ConfirmationInteraction implements AccessoryInteraction {
    MiuraPaymentAccessory accessory;
    private AskForConfirmationInteractionParameters parameters;
    private AskForConfirmationListener listener;

    private boolean started;
    private boolean aborted;
    private KeyConfirmationHandler handler;

    public ConfirmationInteraction(final MiuraPaymentAccessory accessory, final AskForConfirmationInteractionParameters parameters, final AskForConfirmationListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public void start() {
        started = true;

        String[] text = parameters.getPrompt();
        // When centring is requested, the lines are centred against the display module's line
        // width; otherwise the prompt is shown as given.
        if (parameters.isCenterText()) {
            text = LocalizationServer.centerArrayLines(text, accessory.getDisplayModule().getLineWidth());
        }

        accessory.getDisplayModule().displayText(
                text,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory1, operationResult) -> {
                            // Skips queuing the key handler if abort() already ran while the
                            // prompt was being shown. abort sets aborted, and once its result is
                            // delivered reset() clears started, so either flag blocks the handler.
                            if (started && !aborted) {
                                // The first callback is empty. The second receives each pressed
                                // key and maps it to the ConfirmationKey of the same name; other
                                // keys are ignored.
                                handler = new KeyConfirmationHandler(accessory, keys -> {
                                }, (chainHandler, key) -> {
                                    switch (key) {
                                        case OK: finishIfAllowed(ConfirmationKey.OK, chainHandler); break;
                                        case CANCEL: finishIfAllowed(ConfirmationKey.CANCEL, chainHandler); break;
                                        case BACK: finishIfAllowed(ConfirmationKey.BACK, chainHandler); break;
                                        case NUMERIC: finishIfAllowed(ConfirmationKey.NUMERIC, chainHandler); break;
                                        default:
                                            break;
                                    }
                                });
                                accessory.addAndSetupChainHandler(handler);
                            }
                        }, (accessory1, error) -> {
                            finish(null, error);
                        }
                )
        );
    }

    @Override
    public void abort() {
        if (!started || aborted) {
            return;
        }

        aborted = true;
        if (handler != null) {
            accessory.removeChainHandler(handler);
        }
        // An abort is reported with neither a key nor an error, which notifyResult() turns into
        // aborted().
        finish((ConfirmationKey) null, (MposError) null);
    }

    @Override
    public boolean isBusy() {
        return started;
    }

    /**
     * Keys that are not in the allowed set are ignored, and the handler stays on the chain. For
     * example, with only OK allowed, pressing CANCEL keeps the interaction waiting.
     */
    private void finishIfAllowed(final ConfirmationKey key, final ChainHandler chainHandler) {
        if (parameters.getConfirmationKeys().contains(key)) {
            accessory.removeChainHandler(chainHandler);
            finish(key, (MposError) null);
        }
    }

    private void finish(final ConfirmationKey key, final MposError error) {
        if (parameters.isShowIdleScreen()) {
            accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public void success(final Accessory accessory) {
                    notifyResult(key, error);
                }

                @Override
                public void failure(final Accessory accessory, final MposError exception) {
                    notifyResult(key, error);
                }
            });
        } else {
            notifyResult(key, error);
        }
    }

    /**
     * State is reset before the listener runs, so the listener can start another interaction. A
     * null key with no error is the abort case.
     */
    private void notifyResult(final ConfirmationKey key, final MposError error) {
        reset();
        if (error != null) {
            listener.failure(error);
        } else if (key != null) {
            listener.success(key);
        } else {
            listener.aborted();
        }
    }

    private void reset() {
        started = false;
        aborted = false;
        handler = null;
    }
}
