/*
 * Reads a magstripe card on the Miura accessory for the CardComponent API. readCard() shows a
 * localized swipe prompt and, once the display confirms it, queues a DetectCardHandler limited to
 * the magstripe interface. The card read, a cancel, a handler failure, a display failure and
 * abort() all pass through finish(), which optionally shows the idle screen and then calls
 * notifyResult(); notifyResult() calls the stored listener and then reset(). The listener and
 * parameters fields hold the one running request and stay set until notifyResult() clears them, so
 * a new read is refused until then.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.transactions.DefaultCardDetails;
import io.mpos.transactions.CardDetails;

import java.util.EnumSet;

public final class CardReadInteraction implements CardComponent {
    MiuraPaymentAccessory accessory;
    private ReadCardListener listener;
    private ReadCardParameters parameters;

    /**
     * started is cleared as soon as finish() begins, while listener stays set until
     * notifyResult(). Together they cover the whole period from readCard() to the final callback.
     */
    private boolean started;
    private boolean aborted;

    private DetectCardHandler handler;

    public CardReadInteraction(final MiuraPaymentAccessory accessory) {
        this.accessory = accessory;
    }

    @Override
    public void readCard(final ReadCardParameters parameters, final ReadCardListener listener) {
        // A second call while a read is running, or while its result is still pending, is rejected
        // with ACCESSORY_BUSY on the new listener. The running read is left untouched.
        if (started || this.listener != null) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "A read card task is ongoing"));
            return;
        }

        started = true;
        this.listener = listener;
        this.parameters = parameters;

        String[] text = LocalizationServer.getInstance().getCenteredLocalizationArray(
                new LocalizationPromptParameters.Builder(LocalizationPrompt.SWIPE_CARD_WITHOUT_AMOUNT)
                        .initFromPaymentAccessory(accessory)
                        .build());

        accessory.getDisplayModule().displayText(
                text,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory1, operationResult) -> {
                    // The display callback can arrive after abort() or after a newer request has
                    // begun. Comparing the captured listener with the field drops such stale
                    // callbacks; for example, an abort during the prompt clears started, so the
                    // detect handler is never queued.
                    if (!started || this.listener != listener) {
                        return;
                    }
                    // Each detect callback removes the handler from the accessory chain before
                    // calling finish().
                    handler = new DetectCardHandler(accessory, new DetectCardCallback() {
                        @Override
                        public void cardRead(final ChainHandler chainHandler, final AbstractCardProcessingModule.CardType cardType, final MagstripeInformation magstripeInfo) {
                            accessory.removeChainHandler(chainHandler);
                            final String message = "magstripe information : " + magstripeInfo;
                            final CardDetails cardDetails = new DefaultCardDetails(magstripeInfo);
                            // A successful read becomes card details built from the magstripe
                            // data, with cancelled false and no error, which notifyResult()
                            // reports as success.
                            finish(false, cardDetails, null);
                        }

                        @Override
                        public void cancelled(final ChainHandler chainHandler, final AbstractCardProcessingModule.CancelReason cancelReason) {
                            accessory.removeChainHandler(chainHandler);
                            final String message = "cancel Reason :" + cancelReason.name();
                            // A cancel from the device reaches the listener as aborted(), because
                            // cancelled is true and no error is given.
                            finish(true, null, null);
                        }

                        @Override
                        public void failed(final ChainHandler chainHandler, final MposError error) {
                            accessory.removeChainHandler(chainHandler);
                            final String message = "error :" + error;
                            finish(false, null, error);
                        }
                    }, EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE), true);
                    accessory.addAndSetupChainHandler(handler);
                }, (accessory1, error) -> {
                    if (!started || this.listener != listener) {
                        return;
                    }
                    finish(false, null, error);
                }));
    }

    void finish(final boolean cancelled, final CardDetails cardDetails, final MposError error) {
        // started is cleared before the asynchronous idle screen step, so an abort() that arrives
        // during it returns at once instead of finishing a second time.
        started = false;

        // parameters is still set here because only notifyResult(), through reset(), clears it.
        if(parameters.isShowIdleScreen()) {
            accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public void success(final Accessory accessory) {
                    notifyResult(cancelled, cardDetails, error);
                }

                @Override
                public void failure(final Accessory accessory, final MposError exception) {
                    notifyResult(cancelled, cardDetails, error);
                }
            });
        } else {
            notifyResult(cancelled, cardDetails, error);
        }
    }

    /**
     * The outcome is chosen in this order: error, then cancelled, then card details. If none of
     * them holds, for example finish(false, null, null), no listener method is called, but the
     * state is still reset.
     */
    private void notifyResult(final boolean cancelled, final CardDetails cardDetails, final MposError error) {
        if (listener != null) {
            if(error != null) {
                listener.failure(error);
            } else if (cancelled) {
                listener.aborted();
            } else if (cardDetails != null) {
                listener.success(cardDetails);
            }
        }
        reset();
    }

    private void reset() {
        started = false;
        aborted = false;
        listener = null;
        parameters = null;
        handler = null;
    }

    @Override
    public void abort() {
        // Ignores an abort when no read is running and repeated aborts.
        if (!started || aborted) {
            return;
        }

        aborted = true;
        // handler is still null if the abort comes before the prompt was shown. In that case only
        // finish() runs, and the later display callback is dropped by its started check.
        if (handler != null) {
            accessory.removeChainHandler(handler);
        }
        finish(true, null, null);
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.CARD;
    }

    @Override
    public boolean isBusy() {
        return started;
    }
}
