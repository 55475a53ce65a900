/*
 * Reads one card from an accessory by chaining asynchronous steps: connect, check for an accessory
 * update, read the card, then disconnect unless the connection is kept alive. Each step's listener
 * callback starts the next step. Every path ends in finishProcess, which closes the profiler
 * measurement, clears the accessory, unregisters from the provider and clears the tracker flag
 * before completing the state holder. Progress, errors and display text go through a
 * CardProcessStateHolder. That holder's current result also decides whether and where an abort
 * request is forwarded, while an abort flag is checked before each step starts.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.CardParameters;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;
import io.mpos.transactionprovider.AccessoryUpdateListener;
import io.mpos.transactionprovider.CardProcess;
import io.mpos.transactionprovider.CardProcessDetails;
import io.mpos.transactionprovider.CardProcessDetailsState;
import io.mpos.transactionprovider.CardProcessDetailsStateDetails;
import io.mpos.transactionprovider.ReadCardProcessListener;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;

/**
 * Also registers as a provider component listener so that display text from the accessory is
 * copied into the process details while the card is being read.
 */
public class DefaultCardProcess implements ProviderComponentListener, CardProcess {

    private final AccessoryParameters accessoryParameters;
    private Provider provider;
    private DefaultAccessoryModule accessoryModule;
    private ProcessTracker processTracker;
    private EventDispatcher eventDispatcher;

    protected final Profiler profiler;
    private Accessory accessory;
    private CardComponent cardComponent;
    private CardDetails cardDetails;
    private CardProcessStateHolder stateHolder;
    /**
     * Set once by requestAbort; connectAccessory, updateAccessory and readCard test it before
     * starting, so an abort that lands between two steps still ends the process at the next step.
     */
    private boolean abortRequested;
    /**
     * Handles of the running connect and update sub-processes, kept so requestAbort can forward an
     * abort to whichever one is active.
     */
    private AccessoryProcess connectProcess;
    private AccessoryProcess updateProcess;

    /**
     * The provider must be a DefaultProvider, since the event dispatcher is taken from its
     * platform toolkit through a cast. The provider listener is added here and removed only in
     * resetProcessState, when the process ends.
     */
    public DefaultCardProcess(Provider provider, DefaultAccessoryModule accessoryModule, ProcessTracker processTracker, AccessoryParameters accessoryParameters, ReadCardProcessListener listener, Profiler profiler) {
        this.provider = provider;
        this.profiler = profiler;
        if (this.provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }

        this.eventDispatcher = ((DefaultProvider)this.provider).getPlatformToolkit().getEventDispatcher();
        this.accessoryModule = accessoryModule;
        this.processTracker = processTracker;
        this.accessoryParameters = accessoryParameters;
        this.stateHolder = new CardProcessStateHolder("CardProcess", this, listener, this.eventDispatcher);
        this.registerProviderListener();
    }

    public void start() {
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_CARD_PROCESS, "starting reading card using DefaultCardProcess");

        // Marked ongoing before connecting; resetProcessState clears the flag again at the end of
        // every path.
        processTracker.setCardProcessOngoing(true);
        beginConnection();
    }

    private void beginConnection() {
        // The connecting detail is reported only when the accessory is not already connected, but
        // connectAccessory runs in both cases and its callback continues the chain.
        if (!accessoryModule.isConnected(accessoryParameters)) {
            stateHolder.updateDetails(CardProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY);
        }
        connectAccessory();
    }

    private void connectAccessory() {
        if (abortRequested) {// abort process on explicit abort request by user
            // Nothing is connected yet, so the abort skips the disconnect step.
            abortProcess(false);
            return;
        }
        connectProcess = accessoryModule.connectToAccessory(accessoryParameters, new AccessoryConnectListener() {
            public void onConnectResult(Accessory accessory, AccessoryProcessDetails finalDetails) {
                // ABORTED, or FAILED with an error, ends the process without disconnecting. Any
                // other result, including FAILED with a null error, is handled as a successful
                // connect.
                if (finalDetails.getState() == AccessoryProcessDetailsState.ABORTED) {
                    Log.i("CardProcess", "accessory cancel connect success");
                    abortProcess(false);
                } else if (finalDetails.getState() == AccessoryProcessDetailsState.FAILED && finalDetails.getError() != null) {
                    Log.i("CardProcess", "accessory connect failure");
                    MposError error = finalDetails.getError();
                    failProcess(error, false);
                }
                //handle connect success
                else {
                    Log.i("CardProcess", "accessory connect success");
                    DefaultCardProcess.this.accessory = accessory;
                    // A missing card component yields null; the process then fails with
                    // ACCESSORY_COMPONENT_NOT_FOUND and disconnects, because the connect itself
                    // succeeded.
                    cardComponent = (CardComponent) DefaultCardProcess.this.accessory.getAccessoryComponent(AccessoryComponentType.CARD);
                    if (cardComponent != null) {
                        updateAccessory();
                    } else {
                        DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND, "Accessory " + DefaultCardProcess.this.accessory.getType() + " does not support reading loyalty cards");
                        failProcess(error, true);
                    }
                }
            }

            @Override
            public void onCompleted(Object sender, Accessory accessory, AccessoryProcessDetails finalDetails) {
                onConnectResult(accessory, finalDetails);
            }

            // Intermediate connect status is ignored; the CONNECTING_TO_ACCESSORY detail reported
            // in beginConnection stays in place until the result arrives.
            @Override
            public void onStatusChanged(Object sender, Accessory accessory, AccessoryProcessDetails details) {

            }
        });
    }

    private void updateAccessory() {
        // From here on an accessory is connected, so an abort also disconnects it.
        if (abortRequested) {// abort process on explicit abort request by user
            abortProcess(true);
            return;
        }
        updateProcess = accessoryModule.updateAccessory(accessory, new AccessoryUpdateListener() {

            public void onUpdateStatus(AccessoryProcessDetails details) {
                AccessoryProcessDetailsStateDetails stateDetails = details.getStateDetails();
                // Only the checking and updating details are mapped to card process details; any
                // other update status leaves the current details unchanged.
                switch (stateDetails) {
                    case CHECKING_FOR_UPDATE:
                        stateHolder.updateDetails(CardProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE);
                        break;
                    case UPDATING_ACCESSORY:
                        stateHolder.updateDetails(CardProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_UPDATING);
                        break;
                }
            }

            // Abort and failure both disconnect, because the accessory is connected; success moves
            // on to reading the card.
            public void onUpdateResult(AccessoryProcessDetails finalDetails) {
                if (finalDetails.getState() == AccessoryProcessDetailsState.ABORTED) {
                    Log.i("CardProcess", "accessory update cancelled");
                    abortProcess(true);
                } else if (finalDetails.getState() == AccessoryProcessDetailsState.FAILED && finalDetails.getError() != null) {
                    Log.i("CardProcess", "accessory update failed: " + finalDetails.getError());
                    MposError error = finalDetails.getError();
                    failProcess(error, true);
                } else {
                    Log.i("CardProcess", "accessory update success");
                    readCard();
                }
            }

            @Override
            public void onCompleted(Object sender, Accessory accessory, AccessoryProcessDetails finalDetails) {
                onUpdateResult(finalDetails);
            }

            @Override
            public void onStatusChanged(Object sender, Accessory accessory, AccessoryProcessDetails status) {
                onUpdateStatus(status);
            }
        });
    }

    private void readCard() {
        if (abortRequested) {// abort process on explicit abort request by user
            abortProcess(true);
            return;
        }

        stateHolder.updateDetails(CardProcessDetailsStateDetails.WAITING_FOR_CARD_PRESENTATION);
        // Parameters built with the builder's readCard option and nothing else.
        ReadCardParameters parameters = new CardParameters.Builder().readCard().build();
        // Each of the three outcomes leads to disconnectAccessory: directly on success, or through
        // abortProcess or failProcess with disconnect set. On success the card details are kept
        // for getCardDetails.
        cardComponent.readCard(parameters, new ReadCardListener() {
            @Override
            public void success(CardDetails cardDetails) {
                Log.i("CardProcess", "read card success");
                stateHolder.updateDetails(CardProcessDetailsStateDetails.COMPLETED);
                DefaultCardProcess.this.cardDetails = cardDetails;
                disconnectAccessory();
            }

            @Override
            public void aborted() {
                Log.i("CardProcess", "read card aborted");
                abortProcess(true);
            }

            @Override
            public void failure(MposError error) {
                Log.i("CardProcess", "read card failure:" + error);
                failProcess(error, true);
            }
        });
    }

    private void disconnectAccessory() {
        // With keep-alive requested, the connection is left open unless the accessory reports
        // CONNECTED_BUT_UNAVAILABLE; in that state it is disconnected anyway.
        if (accessoryParameters.isKeepAlive()
                && accessory.getConnectionState() != AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
            finishProcess();
            return;
        }

        // A disconnect error is only logged. finishProcess runs in both branches, so the read's
        // own result stands.
        accessoryModule.disconnectFromAccessory(accessory, new AccessoryDisconnectListener2() {
            public void onDisconnectResult(AccessoryProcessDetails finalDetails) {
                if (finalDetails.getError() != null) {
                    Log.i("CardProcess", "accessory disconnect failure: " + finalDetails.getError());
                } else {
                    Log.i("CardProcess", "accessory disconnect success");
                }
                finishProcess();
            }

            @Override
            public void onCompleted(Object sender, Accessory accessory, AccessoryProcessDetails finalDetails) {
                onDisconnectResult(finalDetails);
            }

            @Override
            public void onStatusChanged(Object sender, Accessory owner, AccessoryProcessDetails status) {

            }
        });
    }

    private void registerProviderListener() {
        this.provider.addProviderComponentListener(this);
    }

    private void unregisterProviderListener() {
        this.provider.removeProviderComponentListener(this);
    }

    /**
     * The flag tells whether a connection exists: false before or at connect, true from the update
     * step on.
     */
    private void abortProcess(boolean disconnectAccessory) {
        stateHolder.updateDetails(CardProcessDetailsStateDetails.ABORTED);
        if (disconnectAccessory) {
            disconnectAccessory();
        } else {
            finishProcess();
        }
    }

    /**
     * The error is recorded in the state holder before any disconnect, so the failure survives a
     * later disconnect error.
     */
    private void failProcess(MposError error, boolean disconnectAccessory) {
        stateHolder.fail(error);
        if (disconnectAccessory) {
            disconnectAccessory();
        } else {
            finishProcess();
        }
    }

    /**
     * Common end point of all paths. The profiler data is persisted and the shared state reset
     * before the state holder is completed, so listeners are notified only after the tracker no
     * longer reports an ongoing card process.
     */
    private void finishProcess() {
        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_CARD_PROCESS, "completed read card");
        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        resetProcessState();
        stateHolder.complete();
    }

    private void resetProcessState() {
        this.accessory = null;
        unregisterProviderListener();
        processTracker.setCardProcessOngoing(false);
    }

    @Override
    public CardDetails getCardDetails() {
        return cardDetails;
    }

    @Override
    public boolean requestAbort() {
        // Returns false outside the abortable states or when an abort is already pending, so
        // repeated calls have no effect.
        if (!canBeAborted() || abortRequested) {
            return false;
        }
        abortRequested = true;
        // explicitly abort sub processes if supported
        CardProcessDetailsState state = stateHolder.getResult().getProcessState();
        CardProcessDetailsStateDetails debug = stateHolder.getResult().getProcessDetails();
        // The abort is forwarded according to the current detail: to the connect process while
        // connecting, to the update process while checking for an update, and to the card
        // component while waiting for a card. During CONNECTING_TO_ACCESSORY_UPDATING nothing is
        // forwarded; the flag then ends the process when readCard would start.
        if (state == CardProcessDetailsState.CONNECTING_TO_ACCESSORY) {
            if (debug == CardProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY) {
                if (connectProcess != null && connectProcess.canBeAborted()) {
                    connectProcess.requestAbort();
                }
            } else if (debug == CardProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE) {
                if (updateProcess != null && updateProcess.canBeAborted()) {
                    updateProcess.requestAbort();
                }
            }
        } else if (state == CardProcessDetailsState.WAITING_FOR_CARD_PRESENTATION) {
            if (cardComponent != null) {
                cardComponent.abort();
            }
        }
        return true;
    }

    @Override
    public boolean canBeAborted() {
        CardProcessDetailsState state = stateHolder.getResult().getProcessState();
        switch (state) {
            case CONNECTING_TO_ACCESSORY:
            case WAITING_FOR_CARD_PRESENTATION:
                return true;
            case CREATED:
            case FAILED:
            case ABORTED:
            case COMPLETED:
            default:
                return false;
        }
    }

    @Override
    public void onAccessoryStateChange(final Accessory accessory, final AccessoryState state) {
    }

    @Override
    public void onTransactionStateChange(Transaction transaction, TransactionState state, boolean info) {
    }

    /**
     * Keeps the current state and detail and replaces only the information lines with the trimmed
     * display text.
     */
    @Override
    public void onDisplayUpdate(String[] details, DisplayUpdateType type, DisplayUpdateSupport support) {
        CardProcessDetails originalResult = stateHolder.getResult();
        stateHolder.updateWithInformation(originalResult.getProcessState(), originalResult.getProcessDetails(), Strings2.trimAll(details));
    }
}
