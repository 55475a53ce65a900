/*
 * Drives card detection, transaction start, online authorization continuation, abort, card removal
 * and PIN entry on a Miura accessory. Apart from the early return in detectCardRemoval, each
 * operation builds a chain handler with callbacks and registers it with addAndSetupChainHandler.
 * Its callbacks normally remove that handler from the accessory's chain before notifying the
 * caller's listener, which may be null. State kept across calls is the NFC transaction handler,
 * later used by setNewTransaction, and the removal flag that stops a removal from being reported
 * twice in one detectCardRemoval call.
 */
package io.mpos.accessories.miura.modules;

import bolts.Task;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.AbortTransactionHandler;
import io.mpos.accessories.miura.obfuscated.ChainCompletionCallback;
import io.mpos.accessories.miura.obfuscated.ChainHandler;
import io.mpos.accessories.miura.obfuscated.DetectCardCallback;
import io.mpos.accessories.miura.obfuscated.DetectCardHandler;
import io.mpos.accessories.miura.obfuscated.IccTransactionHandler;
import io.mpos.accessories.miura.obfuscated.NfcDetectionHandler;
import io.mpos.accessories.miura.obfuscated.NfcTransactionHandler;
import io.mpos.accessories.miura.obfuscated.OnlineAuthorizationHandler;
import io.mpos.accessories.miura.obfuscated.PinRequestHandler;
import io.mpos.accessories.miura.obfuscated.RemoveCardHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.evaluator.AidEvaluator;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * This is a specific card processing module for the Miura MPI VIPA protocol. It takes care of handling cancel requests and timeouts.
 */
public class MiuraCardProcessingModule extends AbstractCardProcessingModule {

    /**
     * The accessory must be a MiuraPaymentAccessory: every operation casts mAccessory to it, so
     * another type fails with ClassCastException on first use, not here.
     */
    public MiuraCardProcessingModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Package-private so the PIN listener adapter can reach the accessory's chain.
     */
    final MiuraPaymentAccessory getPaymentAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    // Currently active
    private NfcTransactionHandler nfcTransactionHandler;

    /**
     * Registers the listener with the base class, then adds a DetectCardHandler for the given
     * interfaces. The handler is told whether opt-out is available by checking traits for
     * OPT_OUT_AVAILABLE, and each of the callbacks below detaches it before reporting.
     */
    @Override
    public void detectCardOnInterface(EnumSet<ActiveInterface> activeInterfaces, EnumSet<CardProcessingTrait> traits,
                                      final CardProcessingDetectCardListener listener) {
        setCardDetectionListener(listener);

        MiuraPaymentAccessory accessory = ((MiuraPaymentAccessory)mAccessory);

        DetectCardHandler handler = new DetectCardHandler(
                accessory,
                new DetectCardCallback() {
                    @Override
                    public void onCardDetected(ChainHandler handler, CardType cardType, MagstripeInformation information) {
                        // The handler leaves the chain before notifying, so a listener that starts
                        // the next step right away does so with this handler already out of the
                        // chain.
                        accessory.removeChainHandler(handler);
                        notifyCardDetected(listener, cardType, information);
                    }

                    @Override
                    public void onDetectCancelled(ChainHandler handler, CancelReason cancelReason) {
                        accessory.removeChainHandler(handler);
                        notifyDetectCancelled(listener, cancelReason);
                    }

                    @Override
                    public void onDetectFailed(ChainHandler handler, MposError error) {
                        accessory.removeChainHandler(handler);
                        notifyDetectFailed(listener, error);
                    }
                },
                activeInterfaces,
                traits.contains(CardProcessingTrait.OPT_OUT_AVAILABLE)
        );

        accessory.addAndSetupChainHandler(handler);
    }

    /**
     * These helpers accept a null listener and then report nothing.
     */
    private void notifyCardDetected(CardProcessingDetectCardListener listener, CardType cardType, MagstripeInformation information) {
        if (listener != null) {
            listener.success(mAccessory, cardType, information);
        }
    }

    private void notifyDetectCancelled(CardProcessingDetectCardListener listener, CancelReason reason) {
        if (listener != null) {
            listener.cancel(mAccessory, reason);
        }
    }

    private void notifyDetectFailed(CardProcessingDetectCardListener listener, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, error);
        }
    }

    /**
     * Picks one handler by whether NFC is among the interfaces. Example: {NFC, ICC} creates an
     * NfcTransactionHandler given {ICC} and a listener from listenerProvider.invoke(NFC), while
     * {ICC} alone creates an IccTransactionHandler with the listener for ICC. In both cases the
     * listener is wrapped in an NfcDetectionHandler, and listenerProvider is invoked exactly once.
     */
    @Override
    public void startTransaction(@NotNull DefaultTransaction transaction,
                                 boolean deferredAuthorizationRequestMade,
                                 @NotNull AidEvaluator aidEvaluator,
                                 @NotNull EnumSet<ProcessingOptions.Behavior> behaviors,
                                 @NotNull EnumSet<ActiveInterface> activeInterfaces,
                                 @NotNull Function1<? super ActiveInterface, ? extends CardProcessingStartTransactionListener> listenerProvider) {
        if (activeInterfaces.contains(ActiveInterface.NFC)) {
            // The NFC handler gets the remaining interfaces without NFC
            EnumSet<ActiveInterface> contactlessInterface = activeInterfaces.clone();
            // Working on a clone leaves the caller's set unchanged.
            contactlessInterface.remove(ActiveInterface.NFC);
            CardProcessingStartTransactionListener listener = listenerProvider.invoke(ActiveInterface.NFC);
            // Kept in the field so setNewTransaction can later swap the transaction on this
            // handler; each NFC start replaces it and nothing clears it.
            nfcTransactionHandler =
                    new NfcTransactionHandler((MiuraPaymentAccessory) mAccessory, transaction, contactlessInterface,
                            new NfcDetectionHandler(listener, (MiuraPaymentAccessory) mAccessory));
            ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(nfcTransactionHandler);
        }
        else {
            CardProcessingStartTransactionListener listener = listenerProvider.invoke(ActiveInterface.ICC);
            // The ICC handler is held only locally, so setNewTransaction cannot reach it.
            IccTransactionHandler accessoryHandledIcc =
                    new IccTransactionHandler((MiuraPaymentAccessory) mAccessory, transaction,
                            new NfcDetectionHandler(listener, (MiuraPaymentAccessory) mAccessory));
            ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(accessoryHandledIcc);
        }
    }

    /**
     * Requires an earlier startTransaction that took the NFC branch; otherwise
     * nfcTransactionHandler is null and this throws NullPointerException.
     */
    @Override
    public void setNewTransaction(DefaultTransaction transaction) {
        nfcTransactionHandler.setTransaction(transaction);
    }

    /**
     * Passes the host's authorization outcome to an OnlineAuthorizationHandler. The listener gets
     * success or failure with the same transaction after the handler is detached.
     */
    @Override
    public void continueTransactionWithOnlineAuthorization(final DefaultTransaction transaction,
                                                           boolean authorizationSuccessful,
                                                           final CardProcessingContinueTransactionListener listener) {
        OnlineAuthorizationHandler handler = new OnlineAuthorizationHandler(getPaymentAccessory(),
                new ChainCompletionCallback() {
                    @Override
                    public void onSuccess(ChainHandler chainHandler) {
                        getPaymentAccessory().removeChainHandler(chainHandler);
                        notifyContinueSuccess(listener, transaction);
                    }

                    @Override
                    public void onFailure(ChainHandler chainHandler, MposError error) {
                        getPaymentAccessory().removeChainHandler(chainHandler);
                        notifyContinueFailed(listener, transaction, error);
                    }
                }, authorizationSuccessful, transaction);

        getPaymentAccessory().addAndSetupChainHandler(handler);
    }

    private void notifyContinueSuccess(CardProcessingContinueTransactionListener listener, DefaultTransaction transaction) {
        if (listener != null) {
            listener.success(mAccessory, transaction);
        }
    }

    private void notifyContinueFailed(CardProcessingContinueTransactionListener listener, DefaultTransaction transaction,
                                      MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, transaction, error);
        }
    }

    @Override
    public void abortTransaction(final DefaultTransaction transaction, final CardProcessingAbortTransactionListener listener) {
        // A null from getPaymentDetails throws here, before any abort is sent.
        PaymentDetailsSource source = transaction.getPaymentDetails().getSource();
        // Only NFC_ICC and NFC_MAGSTRIPE count as contactless; every other source gives false to
        // the abort handler.
        boolean isContactless = source == PaymentDetailsSource.NFC_ICC
                || source == PaymentDetailsSource.NFC_MAGSTRIPE;

        AbortTransactionHandler handler = new AbortTransactionHandler(getPaymentAccessory(), isContactless, new ChainCompletionCallback() {
            @Override
            public void onSuccess(ChainHandler chainHandler) {
                getPaymentAccessory().removeChainHandler(chainHandler);
                notifyAbortSuccess(listener, transaction);
            }

            @Override
            public void onFailure(ChainHandler chainHandler, MposError error) {
                getPaymentAccessory().removeChainHandler(chainHandler);
                notifyAbortFailed(listener, transaction, error);
            }
        });

        getPaymentAccessory().addAndSetupChainHandler(handler);
    }

    private void notifyAbortSuccess(CardProcessingAbortTransactionListener listener, DefaultTransaction transaction) {
        if (listener != null) {
            listener.success(mAccessory, transaction);
        }
    }

    private void notifyAbortFailed(CardProcessingAbortTransactionListener listener, DefaultTransaction transaction,
                                   MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, transaction, error);
        }
    }

    /**
     * Set true when the card was already removed and no handler is started; otherwise the field
     * only hands the new flag to the callbacks below.
     */
    private AtomicBoolean removalHandled = new AtomicBoolean(false);

    /**
     * Example: if the last card event is REMOVED, success is reported right away and no handler or
     * timer is started. Otherwise a RemoveCardHandler and a timer race, and the shared flag lets
     * only the first of handler success and timeout report removal.
     */
    @Override
    public void detectCardRemoval(final CardProcessingRemoveCardListener listener, final boolean ignoreCancels) {
        // Card has already been removed
        if (mAccessory.getLastCardEvent() == AccessoryCardEvent.REMOVED) {
            removalHandled = new AtomicBoolean(true);
            notifyCardRemoved(listener);
            return;
        } else {
            // Replaced on every call. The callbacks and the delay task keep the flag created for
            // their own call.
            removalHandled = new AtomicBoolean(false);
        }
        final AtomicBoolean removalHandled = this.removalHandled;

        final RemoveCardHandler handler = new RemoveCardHandler(getPaymentAccessory(), new ChainCompletionCallback() {
            @Override
            public void onSuccess(ChainHandler chainHandler) {
                // getAndSet makes the check and the claim one atomic step, so if the timeout fires
                // at the same moment, only one of them detaches the handler and calls success.
                if (!removalHandled.getAndSet(true)) {
                    getPaymentAccessory().removeChainHandler(chainHandler);
                    notifyCardRemoved(listener);
                }
            }

            @Override
            public void onFailure(ChainHandler chainHandler, MposError error) {
                // Failure sets the flag, so the timeout does not report a removal after it.
                removalHandled.set(true);
                getPaymentAccessory().removeChainHandler(chainHandler);
                notifyRemovalFailed(listener, error);
            }
        }, (chainHandler, reason) -> {
            // With ignoreCancels, a cancel leaves the flag unset and the handler in the chain, so
            // a later handler success or the timeout still reports removal.
            if (ignoreCancels) {
                return;
            }
            removalHandled.set(true);
            getPaymentAccessory().removeChainHandler(chainHandler);
            notifyCancelled(listener, reason);
        });

        // Report the removal once the timeout has elapsed, unless already reported
        Task.delay(CARD_REMOVAL_TIMEOUT_MILLISECONDS).continueWith(task -> {
            // The timeout detaches the handler itself through the reference captured in this call,
            // since none of the handler's callbacks claimed the flag first.
            if (!removalHandled.getAndSet(true)) {
                getPaymentAccessory().removeChainHandler(handler);
                notifyCardRemoved(listener);
            }
            return null;
        });

        // The timer starts before the handler is added, so the timeout counts from this call
        // rather than from handler setup.
        getPaymentAccessory().addAndSetupChainHandler(handler);
    }

    @Override
    public void requestPIN(DefaultTransaction transaction, boolean enableBypass, final CardProcessingRequestPINListener listener) {
        // The $5 adapter turns the handler's outcome into listener calls and detaches the handler;
        // enableBypass is passed through to the handler.
        PinRequestHandler handler = new PinRequestHandler(getPaymentAccessory(), transaction, enableBypass,
            new MiuraCardProcessingModule$5(this, listener, transaction));

        getPaymentAccessory().addAndSetupChainHandler(handler);
    }

    /**
     * Success here means the card is out, reported by the early return, the handler or the
     * timeout.
     */
    private void notifyCardRemoved(CardProcessingRemoveCardListener listener) {
        if (listener != null) {
            listener.success(mAccessory);
        }
    }

    private void notifyRemovalFailed(CardProcessingRemoveCardListener listener, MposError error) {
        if (listener != null) {
            listener.failure(mAccessory, error);
        }
    }

    private void notifyCancelled(CardProcessingRemoveCardListener listener, CancelReason reason) {
        if (listener != null) {
            listener.cancel(mAccessory, reason);
        }
    }
}
