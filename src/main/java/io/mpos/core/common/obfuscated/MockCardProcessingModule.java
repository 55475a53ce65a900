/*
 * Simulates a payment accessory's card-processing module: each call is answered with fixed card
 * data and listener callbacks chosen by the injected configuration (card source, scheme, behavior
 * and option sets), paced by the injected delay object. Card detection and transaction start pick
 * a magstripe, ICC or contactless path, and the ICC and contactless paths meet in
 * processTransaction. processTransaction attaches generated payment details, may run a scripted
 * PIN dialogue, then on a bolts background task reports a decline, cancel, failure, identification
 * or online authorization. The start-transaction listener is kept in a shared field, so the later
 * continue calls (online authorization, DCC selection) report to it and rely on an earlier start
 * call. Most outcomes arrive from background tasks, while the PIN scripts run on the calling
 * thread with short sleeps.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.paymentdetails.DefaultApplicationInformation;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.DefaultDccDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.shared.workflows.evaluator.AidEvaluator;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.transactions.DccStatusDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * Every result is scripted from the configuration rather than read from a card, and the inherited
 * mAccessory is passed as the source accessory in every callback.
 */
public class MockCardProcessingModule extends AbstractCardProcessingModule {

    /**
     * Held by reference and queried at each decision point, so every branch reads whatever the
     * configuration's getters return at that moment.
     */
    private final MockConfiguration configuration;

    /**
     * Set by both start paths and read by processTransaction and the continue methods; it stays
     * null until a start call, and the background tasks in processTransaction and
     * continueTransactionWithOnlineAuthorization return early while it is null.
     */
    CardProcessingStartTransactionListener transactionListener;

    /**
     * Supplies the pauses before each simulated result; calls that pass a Breakpoint name the step
     * being paced.
     */
    private final MockDelay delay;

    public MockCardProcessingModule(MockConfiguration mockConfiguration, PaymentAccessory paymentAccessory, MockDelay mockDelay) {
        super(paymentAccessory);
        configuration = mockConfiguration;
        delay = mockDelay;
    }

    @Override
    public void detectCardOnInterface(EnumSet<ActiveInterface> activeInterfaces, EnumSet<CardProcessingTrait> traits, final CardProcessingDetectCardListener detectCardListener) {
        // Stored before any work so the background check below can tell whether abortTransaction
        // cleared it, or a newer detection call replaced it, while the delay ran.
        setCardDetectionListener(detectCardListener);

        // A MAGSTRIPE source answers only when the magstripe interface is active, otherwise the
        // call returns and the listener is never called; every other source takes the ICC branch
        // below.
        if (configuration.getPaymentAccessorySource() == MockConfiguration.PaymentAccessorySource.MAGSTRIPE) {
            if (!activeInterfaces.contains(ActiveInterface.MAGSTRIPE)) {
                return;
            }
            // ABORT cancels at once on the calling thread, with no delay and no card data.
            if (configuration.getPaymentAccessoryBehavior() == MockConfiguration.PaymentAccessoryBehavior.ABORT) {
                detectCardListener.cancel(mAccessory, CancelReason.USER_CANCELED);
                return;
            }
            Task.callInBackground(() -> {
                delay.waitDelayLong();
                // Identity check: success is dropped if the stored detection listener changed
                // during the long delay, e.g. after abortTransaction set it to null.
                if (getCardDetectionListener() == detectCardListener) {
                    detectCardListener.success(mAccessory, CardType.MAGSTRIPE, createMagstripeInformation(configuration.getPaymentDetailsScheme()));
                }
                return null;
            });
        } else {
            if (!activeInterfaces.contains(ActiveInterface.ICC)) {
                return;
            }
            Task.callInBackground(() -> {
                delay.waitDelayLong(Breakpoint.DETECT_CARD_ON_INTERFACE);
                // EMV detection passes no card data. Card details are created later by
                // processTransaction. An abort meanwhile has dropped the detection listener.
                if (getCardDetectionListener() == detectCardListener) {
                    detectCardListener.success(mAccessory, CardType.EMV, null);
                }
                return null;
            });
        }
    }

    @Override
    public void startTransaction(@NotNull DefaultTransaction transaction, boolean onlyIfCardIsPresent, @NotNull AidEvaluator aidEvaluator, @NotNull EnumSet<ProcessingOptions.Behavior> behaviors, @NotNull EnumSet<ActiveInterface> availableInterfaces, @NotNull Function1<? super ActiveInterface, ? extends CardProcessingStartTransactionListener> callbackProvider) {
        // NFC being offered selects the contactless-capable start: the NFC listener is used and
        // NFC is removed from the set passed on, so {ICC, NFC, MAGSTRIPE} becomes {ICC,
        // MAGSTRIPE}. Without NFC the ICC listener and ICC path are used whatever the set holds.
        if (availableInterfaces.contains(ActiveInterface.NFC)) {
            // Cloned so the caller's set is not changed by the removal.
            EnumSet<ActiveInterface> activeInterfacesWithoutNfc = availableInterfaces.clone();
            activeInterfacesWithoutNfc.remove(ActiveInterface.NFC);
            startTransactionOnInterfaces(transaction, activeInterfacesWithoutNfc, callbackProvider.invoke(ActiveInterface.NFC));
        } else {
            startIccTransaction(transaction, callbackProvider.invoke(ActiveInterface.ICC));
        }
    }

    /**
     * Stores the listener for the rest of the flow; a multi-application source stops at
     * application selection, every other source goes straight to processing as ICC with PIN
     * handling allowed.
     */
    private void startIccTransaction(final DefaultTransaction transaction, final CardProcessingStartTransactionListener startTransactionListener) {
        transactionListener = startTransactionListener;
        if (configuration.getPaymentAccessorySource() == MockConfiguration.PaymentAccessorySource.ICC_WITH_MULTIPLE_APPS) {
            List<ApplicationInformation> applications = new ArrayList<>();
            // MASTERCARD gets the two MasterCard entries; any other scheme gets the two VISA
            // entries, indexed 0 and 1.
            if (configuration.getPaymentDetailsScheme() == PaymentDetailsScheme.MASTERCARD) {
                applications.add(new DefaultApplicationInformation(0, "Mocked MasterCard", "a000000004101001"));
                applications.add(new DefaultApplicationInformation(1, "Mocked MasterCard Checkings", "a000000004101002"));
            } else {
                applications.add(new DefaultApplicationInformation(0, "Mocked VISA", "A000000003101001"));
                applications.add(new DefaultApplicationInformation(1, "Mocked VISA DEBIT", "A000000003101002"));
            }
            // Processing stops here and resumes only when continueTransactionWithAppSelection is
            // called with the chosen application.
            transactionListener.appSelection(mAccessory, transaction, applications);
        } else {
            // Passing true lets handlePinEntry run, but it only acts if the options hold
            // PIN_ASK_OK, PIN_WRONG or ONLINE_PIN.
            processTransaction(transaction, PaymentDetailsSource.ICC, true);
        }
    }

    /**
     * Routes by configured source: magstripe and ICC sources report an alternative card after a
     * delay, any other source is processed directly with a source taken from the gateway options.
     */
    private void startTransactionOnInterfaces(final DefaultTransaction transaction, final EnumSet<ActiveInterface> activeInterfaces,
            final CardProcessingStartTransactionListener startTransactionListener) {
        transactionListener = startTransactionListener;

        if (configuration.getPaymentAccessorySource() == MockConfiguration.PaymentAccessorySource.MAGSTRIPE) {
            if (!activeInterfaces.contains(ActiveInterface.MAGSTRIPE)) {
                return;
            }
            // After the long delay the magstripe card data is handed to alternativeCard, with
            // false as its last argument; no payment details are set on the transaction here.
            Task.callInBackground(() -> {
                delay.waitDelayLong();
                startTransactionListener.alternativeCard(mAccessory, transaction, CardType.MAGSTRIPE, createMagstripeInformation(configuration.getPaymentDetailsScheme()), false);
                return null;
            });
        } else if (configuration.getPaymentAccessorySource() == MockConfiguration.PaymentAccessorySource.ICC || configuration.getPaymentAccessorySource() == MockConfiguration
                .PaymentAccessorySource.ICC_WITH_MULTIPLE_APPS) {
            if (!activeInterfaces.contains(ActiveInterface.ICC)) {
                return;
            }
            // ICC and multi-application sources report an ICC card without card data, and
            // processing does not continue in this method.
            Task.callInBackground(() -> {
                delay.waitDelayLong();
                startTransactionListener.alternativeCard(mAccessory, transaction, CardType.ICC, null, false);
                return null;
            });
        } else {
            // Exactly one allowed source is used as the payment-details source; zero or several
            // fall back to NFC_MAGSTRIPE. In both cases the PIN script runs only when ONLINE_PIN
            // is configured.
            if (configuration.getGatewayProcessingOptionsAllowedSources().size() == 1) {
                processTransaction(transaction, configuration.getGatewayProcessingOptionsAllowedSources().iterator().next(),
                        configuration.getPaymentAccessoryOptions().contains(MockConfiguration.PaymentAccessoryOptions.ONLINE_PIN));
            } else {
                processTransaction(transaction, PaymentDetailsSource.NFC_MAGSTRIPE,
                        configuration.getPaymentAccessoryOptions().contains(MockConfiguration.PaymentAccessoryOptions.ONLINE_PIN));
            }
        }
    }

    @Override
    public void continueTransactionWithAppSelection(final DefaultTransaction transaction, ApplicationInformation applicationInformation,
            final GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction> successFailureListener) {
        // Success with a null result is reported on a background task, while processTransaction
        // below starts on the calling thread independently of it.
        Task.callInBackground(() -> {
            if (successFailureListener != null) {
                successFailureListener.onOperationSuccess(mAccessory, null);
            }
            return null;
        });
        processTransaction(transaction, PaymentDetailsSource.ICC, true);
    }

    private void processTransaction(final DefaultTransaction transaction, final PaymentDetailsSource source, boolean pinEnabled) {
        // Payment details are replaced first so that handlePinEntry and the later steps can set
        // verification and status data on them.
        transaction.setPaymentDetails(createPaymentDetails(source));
        // handlePinEntry runs only when pinEnabled is true; a true result means it already
        // cancelled or declined the transaction, so nothing more is reported here.
        if (pinEnabled && handlePinEntry(transaction, transactionListener)) {
            return;
        }
        Task.callInBackground(() -> {
            // Reads the field when the task runs, not when it was scheduled.
            if (transactionListener == null) {
                return null;
            }
            delay.waitDelayLong(Breakpoint.CONTINUE_TRANSACTION_AFTER_APPLICATION_SELECTION);
            // Behaviors are checked in order DECLINE_OFFLINE, ABORT, ERROR; any other behavior
            // takes the success path.
            if (configuration.getPaymentAccessoryBehavior().equals(MockConfiguration.PaymentAccessoryBehavior.DECLINE_OFFLINE)) {
                // Status and AAC data are set before the declined callback so the listener sees a
                // declined transaction.
                declineTransaction(transaction, TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
                transactionListener.declined(mAccessory, transaction);
            } else if (configuration.getPaymentAccessoryBehavior().equals(MockConfiguration.PaymentAccessoryBehavior.ABORT)) {
                transactionListener.cancel(mAccessory, transaction, CancelReason.USER_CANCELED);
            } else if (configuration.getPaymentAccessoryBehavior().equals(MockConfiguration.PaymentAccessoryBehavior.ERROR)) {
                transactionListener.failure(mAccessory, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            } else {
                // Runs after handlePinEntry, so with both ASK_SIGNATURE and ONLINE_PIN set the
                // verification ends as SIGNATURE.
                if (configuration.getPaymentAccessoryOptions().contains(MockConfiguration.PaymentAccessoryOptions.ASK_SIGNATURE)) {
                    ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
                }
                // The listener's answer decides the path: true goes on to DCC or online
                // authorization, false reports identified and leaves the next step to the caller.
                if (transactionListener.continueAfterIdentification(mAccessory, transaction)) {
                    // Needs the transaction to already carry DefaultDccDetails because of the
                    // cast; the details are marked APPLIED with VISA and MASTERCARD supported.
                    if (configuration.getGatewayOptions().contains(MockConfiguration.GatewayOptions.DCC_SUPPORTED)) {
                        DefaultDccDetails dccDetails = (DefaultDccDetails) transaction.getDccDetails();
                        dccDetails.setStatusDetails(DccStatusDetails.APPLIED);
                        dccDetails.setSupportedSchemes(EnumSet.of(PaymentDetailsScheme.VISA, PaymentDetailsScheme.MASTERCARD));
                        // A true answer means the caller will run DCC selection, and
                        // continueTransactionWithDccSelection then triggers online authorization.
                        if (!transactionListener.dccSelection(mAccessory, transaction)) {
                            transactionListener.onlineAuthorization(mAccessory, transaction);
                        }
                    } else {
                        transactionListener.onlineAuthorization(mAccessory, transaction);
                    }
                } else {
                    transactionListener.identified(mAccessory, transaction);
                }
            }
            return null;
        }).continueWith(task -> {
            // An exception thrown in the task leaves it faulted, and its error is reported as a
            // failure to the stored start listener.
            if (task.isCancelled() || task.isFaulted()) {
                transactionListener.failure(mAccessory, transaction, new DefaultMposError(task.getError()));
            }
            return null;
        });
    }

    /**
     * The parameter shadows the field: the parameter listener gets success first, and the final
     * outcome goes to the stored start listener through MockCardProcessingModule.this.
     */
    @Override
    public void continueTransactionWithOnlineAuthorization(final DefaultTransaction transaction,
            boolean onlineDialogSuccessful, final CardProcessingContinueTransactionListener transactionListener) {
        Task.callInBackground(() -> {
            if (transactionListener != null) {
                transactionListener.success(mAccessory, transaction);
            }
            if (MockCardProcessingModule.this.transactionListener == null) {
                return null;
            }
            delay.waitDelayLong(Breakpoint.CONTINUE_TRANSACTION_WITH_ONLINE_AUTHORIZATION);
            // An OFFLINE-mode transaction whose payment details came from ICC is declined even
            // when the behavior would approve it.
            boolean offlineIccTransaction = transaction.getMode() == TransactionMode.OFFLINE && transaction.getPaymentDetails().getSource() == PaymentDetailsSource.ICC;
            // Declines on DECLINE_ONLINE behavior, on the QUICK_CHIP workflow behavior, or on an
            // offline ICC transaction; every other case is approved.
            if (configuration.getPaymentAccessoryBehavior().equals(MockConfiguration.PaymentAccessoryBehavior.DECLINE_ONLINE)
                    || configuration.getProcessingWorkflowBehaviors().contains(ProcessingOptions.Behavior.QUICK_CHIP) || offlineIccTransaction) {
                declineTransaction(transaction, TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
                MockCardProcessingModule.this.transactionListener.declined(mAccessory, transaction);
            } else {
                MockCardProcessingModule.this.transactionListener.approved(mAccessory, transaction);
            }
            return null;
        }).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                MockCardProcessingModule.this.transactionListener.failure(mAccessory, transaction, new DefaultMposError(task.getError()));
            }
            return null;
        });
    }

    @Override
    public void abortTransaction(final DefaultTransaction transaction, CardProcessingAbortTransactionListener listener) {
        // A card being detected is no longer reported once the transaction is aborted.
        setCardDetectionListener(null);
        // The abort listener is told of failure with TRANSACTION_ERROR, not success; a null
        // listener only clears detection. The stored start-transaction listener is left in place.
        if (listener != null) {
            listener.failure(mAccessory, transaction, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "DefaultTransaction aborted"));
        }
    }

    /**
     * Keeps no reference; the flow continues with the transaction objects passed to each call.
     */
    @Override
    public void setNewTransaction(DefaultTransaction newTransaction) {
    }

    @Override
    public void detectCardRemoval(final CardProcessingRemoveCardListener cardProcessingRemoveCardListener, boolean verifyInformationAboutDetectedCards) {
        // Removal is reported after the short delay at the DETECT_CARD_REMOVAL breakpoint, with no
        // other condition checked.
        Task.callInBackground(() -> {
            delay.waitDelayShort(Breakpoint.DETECT_CARD_REMOVAL);
            if (cardProcessingRemoveCardListener != null) {
                cardProcessingRemoveCardListener.success(mAccessory);
            }
            return null;
        });
    }

    @Override
    public void requestPIN(final DefaultTransaction transaction, boolean allowPinBypass, final CardProcessingRequestPINListener requestPINListener) {
        // ABORT cancels, PIN_BYPASS shows one update then bypasses, and all other cases simulate
        // four digits and return fixed PIN data. All three run on the calling thread.
        EnumSet<MockConfiguration.PaymentAccessoryOptions> options =
                configuration.getPaymentAccessoryOptions();
        if (MockConfiguration.PaymentAccessoryBehavior.ABORT == configuration.getPaymentAccessoryBehavior()) {
            requestPINListener.cancel(mAccessory, transaction);
        } else if (options.contains(MockConfiguration.PaymentAccessoryOptions.PIN_BYPASS)) {
            DefaultPinInformation pinInformation = new DefaultPinInformation(PinInformationStatus.UPDATED, PinInformation.PinType.ANY, 0);
            // With a null listener the update is posted on the event bus as a PIN display update
            // instead of going to a start listener.
            notifyPinUpdate(transaction, pinInformation, DefaultPinInformation.constructPINEntryText(pinInformation, mAccessory.getDisplayModule().getLineWidth(),
                            mAccessory.getLocale()),
                    null);
            // Blocks the calling thread for the short delay before the bypass is reported.
            delay.waitDelayShort();
            requestPINListener.bypass(mAccessory, transaction);
        } else {
            // Shows five digit-count updates, 0 to 4, on the bus since no listener is passed.
            showPinUpdates(transaction, null, 4);
            // Fixed hex values returned as the two PIN result arrays; they do not depend on the
            // transaction or the options.
            byte[] firstCipher = ByteHelper.fromHexString("BD52CFFC08402010");
            byte[] secondCipher = ByteHelper.fromHexString("000101026BDE5C000006");
            requestPINListener.success(mAccessory, transaction, firstCipher, secondCipher, null, null);
        }
    }

    /**
     * Runs the scripted PIN dialogue on the calling thread and returns true only when it has
     * itself ended the transaction by cancel or decline. Trace with options {PIN_ASK_OK}: a
     * STARTED update, five UPDATED updates 0 to 4, a COMPLETED update with 4 digits, then false.
     * With {PIN_WRONG}: STARTED, five updates, INCORRECT, a DECLINED_PIN_WRONG decline reported
     * after a delay, then true.
     */
    private boolean handlePinEntry(final DefaultTransaction transaction, final CardProcessingStartTransactionListener transactionListener) {
        EnumSet<MockConfiguration.PaymentAccessoryOptions> options =
                configuration.getPaymentAccessoryOptions();
        if (options.contains(MockConfiguration.PaymentAccessoryOptions.PIN_ASK_OK)
                || options.contains(MockConfiguration.PaymentAccessoryOptions.PIN_WRONG)
                || options.contains(MockConfiguration.PaymentAccessoryOptions.ONLINE_PIN)) {
            // ONLINE_PIN takes precedence over the other PIN options for the verification type.
            PaymentDetailsCustomerVerificationDetailed verificationDetailed = options.contains(MockConfiguration.PaymentAccessoryOptions.ONLINE_PIN)
                                                                              ? PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE :
                                                                              PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED;
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(verificationDetailed);
            DefaultPinInformation pinInformation = new DefaultPinInformation(PinInformationStatus.STARTED, PinInformation.PinType.ONLINE, 0);
            String[] text = DefaultPinInformation.constructPINEntryText(pinInformation, mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale());
            transactionListener.pinUpdate(mAccessory, transaction, pinInformation, text);

            // Simulates one extra entry round before the final attempt; PIN_RETRY gives INCORRECT
            // and wins over PIN_LAST_TRY, which gives LAST_TRY.
            if (options.contains(MockConfiguration.PaymentAccessoryOptions.PIN_LAST_TRY)
                    || options.contains(MockConfiguration.PaymentAccessoryOptions.PIN_RETRY)) {
                showPinUpdates(transaction, transactionListener, 4);

                PinInformationStatus status;
                if (options.contains(MockConfiguration.PaymentAccessoryOptions.PIN_RETRY)) {
                    status = PinInformationStatus.INCORRECT;
                } else {
                    status = PinInformationStatus.LAST_TRY;
                }
                DefaultPinInformation pinInformationUpdate = new DefaultPinInformation(status, PinInformation.PinType.ONLINE, 0);
                String[] textUpdate = DefaultPinInformation.constructPINEntryText(pinInformationUpdate, mAccessory.getDisplayModule().getLineWidth(),
                        mAccessory.getLocale());
                transactionListener.pinUpdate(mAccessory, transaction, pinInformationUpdate, textUpdate);
            }
            // ABORT shows three updates, 0 to 2, cancels with USER_CANCELED and returns true so
            // processTransaction stops.
            if (MockConfiguration.PaymentAccessoryBehavior.ABORT == configuration.getPaymentAccessoryBehavior()) {
                showPinUpdates(transaction, transactionListener, 2);
                transactionListener.cancel(mAccessory, transaction, CancelReason.USER_CANCELED);
                return true;
            } else {
                showPinUpdates(transaction, transactionListener, 4);
                // ONLINE_PIN returns after the digit updates with no COMPLETED update, even if
                // PIN_ASK_OK is also set, so processTransaction continues to its outcome task.
                if (options.contains(MockConfiguration.PaymentAccessoryOptions.ONLINE_PIN)) {
                    return false;
                }

                if (options.contains(MockConfiguration.PaymentAccessoryOptions.PIN_ASK_OK)) {
                    DefaultPinInformation pinInformationFinal =
                            new DefaultPinInformation(PinInformationStatus.COMPLETED, PinInformation.PinType.ONLINE, 4);
                    String[] textFinal = DefaultPinInformation.constructPINEntryText(pinInformationFinal, mAccessory.getDisplayModule().getLineWidth(),
                            mAccessory.getLocale());
                    transactionListener.pinUpdate(mAccessory, transaction, pinInformationFinal, textFinal);
                    return false;
                } else if (options.contains(MockConfiguration.PaymentAccessoryOptions.PIN_WRONG)) {
                    DefaultPinInformation pinInformationIncorrect = new DefaultPinInformation(PinInformationStatus.INCORRECT,
                            PinInformation.PinType.ONLINE, 4);
                    String[] textIncorrect = DefaultPinInformation.constructPINEntryText(pinInformationIncorrect, mAccessory.getDisplayModule().getLineWidth(),
                            mAccessory.getLocale());
                    transactionListener.pinUpdate(mAccessory, transaction, pinInformationIncorrect, textIncorrect);
                }
                // Reached only with PIN_WRONG set and neither ONLINE_PIN nor PIN_ASK_OK set,
                // because those options return earlier.
                declineTransaction(transaction, TransactionStatusDetailsCodes.DECLINED_PIN_WRONG);
                // Status is set at once on the calling thread, but the declined callback comes
                // after the long delay on a background task.
                Task.callInBackground(() -> {
                    delay.waitDelayLong();
                    transactionListener.declined(mAccessory, transaction);
                    return null;
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Selects a fixed track string and encrypted data pair by scheme: MASTERCARD, VALUE_LINK, or
     * the third set for VISA and every other scheme.
     */
    private MagstripeInformation createMagstripeInformation(PaymentDetailsScheme scheme) {
        MagstripeInformation magstripeInformation;
        if (scheme == PaymentDetailsScheme.MASTERCARD) {
            magstripeInformation = new MagstripeInformation(";510000*********0069=1412101085130111?<");
            magstripeInformation.setSredData("bb1380f00f839e062bfa1c47c0e9bb790ba11520bb29b0cd04acff8a6078dc1dbee66ddcefb2308caa8ff0812d864d9d");
            magstripeInformation.setSredKSN("ffff0203d1daa400000d");
        } else if (scheme == PaymentDetailsScheme.VALUE_LINK) {
            magstripeInformation = new MagstripeInformation("601056XXXXXX4481D0001000XXXXXXXXXXXXX");
            magstripeInformation.setSredData(
                    "91F21042A18C4FF914477ED4329BDBDF30AC7235FE0ACD66DDEA3093138CCE28617C156D8AD356AA35DBE1BFF9247CC69FBEEFD74E63D6BB09C186B09ABCCDDF4671DAAFC1E1338423B25A2B" +
                            "1B2BE3B1E43015915C8CC100CAE138029496147A545B88FEB85E60EEBE98E62B4DF0C52ABE2556015049BE410080972A3A926B07");
            magstripeInformation.setSredKSN("FFFF99000200068004A8");
        } else {
            magstripeInformation = new MagstripeInformation(";476173XXXXXX0671=15121011350607689?6");
            magstripeInformation.setSredData("9ad308d38b76c96276e5630d4031c4fe51bebe68621100aa7cb7e684aa0d559c5b4c3e3edbe66635");
            magstripeInformation.setSredKSN("ffff0203d1daa4000009");
        }
        return magstripeInformation;
    }

    /**
     * Sends iterations + 1 updates because the bound is inclusive, 30 ms apart on the calling
     * thread, so 4 gives digit counts 0 to 4 over about 150 ms.
     */
    private void showPinUpdates(Transaction transaction, CardProcessingStartTransactionListener startTransactionListener, int iterations) {
        for (int i = 0; i <= iterations; i++) {
            DefaultPinInformation pinInformation = new DefaultPinInformation(PinInformationStatus.UPDATED, PinInformation.PinType.ANY, i);
            notifyPinUpdate(transaction, pinInformation, DefaultPinInformation.constructPINEntryText(pinInformation,
                    mAccessory.getDisplayModule().getLineWidth(), mAccessory.getLocale()), startTransactionListener);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag before the exception ends the sequence and
                // propagates to the caller.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Unhandled thread interrupt");
            }
        }
    }

    /**
     * Goes to the start listener when one is given, otherwise posts a PIN display event on the
     * shared bus; the cast requires a DefaultTransaction.
     */
    private void notifyPinUpdate(Transaction transaction, PinInformation pinInformation, String[] text,
            CardProcessingStartTransactionListener startTransactionListener) {
        if (startTransactionListener != null) {
            startTransactionListener.pinUpdate(mAccessory, (DefaultTransaction) transaction, pinInformation, text);
        } else {
            BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(null, DisplayUpdateType.PIN,
                            new DefaultPINDisplayUpdateSupport(mAccessory, pinInformation)));
        }
    }


    /**
     * Sets DECLINED with the given code and empty texts, then adds AAC data through an ICC
     * wrapper, so payment details must already be set, as processTransaction does first.
     */
    private void declineTransaction(final DefaultTransaction transaction, TransactionStatusDetailsCodes transactionStatusDetailsCode) {
        transaction.setStatus(TransactionStatus.DECLINED);
        transaction.setStatusDetails(new DefaultTransactionStatusDetails(transactionStatusDetailsCode, "", ""));

        PaymentDetailsIccWrapper iccPaymentDetailsWrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        iccPaymentDetailsWrapper.setDataAac(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString("8a0101")));
    }

    /**
     * Builds new payment details on each call with the given source and shared ICC information;
     * MASTERCARD gets MasterCard values and every other scheme gets VISA values, whatever the
     * source.
     */
    private DefaultPaymentDetails createPaymentDetails(PaymentDetailsSource paymentDetailsSource) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(paymentDetailsSource);

        IccInformation iccInformation = new IccInformation();
        iccInformation.setCardSequenceNumber("2");
        iccInformation.setExpirationDate("200606");

        PaymentDetailsIccWrapper iccPaymentDetailsWrapper = new PaymentDetailsIccWrapper(paymentDetails);
        iccPaymentDetailsWrapper.setIccInformation(iccInformation);

        if (configuration.getPaymentDetailsScheme() == PaymentDetailsScheme.MASTERCARD) {
            paymentDetails.setScheme(PaymentDetailsScheme.MASTERCARD);
            iccPaymentDetailsWrapper.setApplicationName("Mocked MasterCard");
            iccPaymentDetailsWrapper.setApplicationIdentifier(EnDecodeHelper.toHex("a0000000041010"));

            iccInformation.setMaskedAccountNumber("541333******0045");
            iccInformation.setSredData("0de70cc437d4a3b263af9b3b51203bf7dcf31a37279ee329");
            iccInformation.setSredKSN("ffff9900022222e00265");
            // Fixed hex TLV data set as ARQC data; only the MasterCard branch uses this one.
            iccPaymentDetailsWrapper.setDataArqc(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(
                    "9F2701809F360200199F2608C9963104653807E69F3901059F4104000000515F3401039F10120210A0000F240000420300000000000000FF9F37042B4B2523950500000480009A031405149F21031034319C01005F2A020978820258009F1A0202769F34034203009F3303E040C89F3501229F1E0831323334353637388408A0000000041010029F090200029B02E8009F0607A00000000410109F02060000000010009F03060000000000009F120A4D6173746572436172645F25030401015F280200569F4502DAC09F0E0500000000009F0F05F870A498009F0D05FC50A000009F4005F000F0A0019F160F2020202020202020202020202020205F20104D54495030382D32204D4344203930415F2D06656E646566729F080200025F3601025F300202018E1C0000000000000000410342031E031F00000000000000000000000000")));
        } else {
            paymentDetails.setScheme(PaymentDetailsScheme.VISA);
            iccPaymentDetailsWrapper.setApplicationName("Mocked VISA");
            iccPaymentDetailsWrapper.setApplicationIdentifier(EnDecodeHelper.toHex("A0000000031010"));

            iccInformation.setMaskedAccountNumber("476173******0119");
            iccInformation.setSredData("8738ccd2aa71b0766d77a23f833bd9ede284304c68ff91f0");
            iccInformation.setSredKSN("ffff9900022222e0025f");
            // VISA counterpart of the fixed ARQC data, used for every scheme other than
            // MASTERCARD.
            iccPaymentDetailsWrapper.setDataArqc(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(
                    "9F2701809F360200729F2608A396CC549D69B3DB9F3901059F41040000004F5F3401019F100706010A03A000009F3704B713B895950500000480009A031405149F21031015039C01005F2A02097882025C009F1A0202769F34030203009F3303E040C89F3501229F1E0831323334353637388407A00000000310109F0902008C9B02E8009F0607A00000000310109F02060000000010009F03060000000000009F120F4352454449544F20444520564953415F25030907015F280208409F4502DAC59F0E0500100000009F0F05F0400098009F0D05F0400088009F4005F000F0A0019F160F2020202020202020202020202020205F201A56495341204143515549524552205445535420434152442030319F0802008C5F3601025F300202018E1C00000000000000001E0302031F000000000000000000000000000000")));
        }
        return paymentDetails;
    }

    @Override
    public void continueTransactionWithDccSelection(final DefaultTransaction transaction, final CardProcessingContinueTransactionListener continueTransactionListener) {
        // After the base class handles the call, online authorization is requested at once on the
        // calling thread from the stored start listener, which must have been set by a start call.
        super.continueTransactionWithDccSelection(transaction, continueTransactionListener);
        transactionListener.onlineAuthorization(mAccessory, transaction);
    }
}
