/*
 * Connects to a card accessory for a transaction process and reports the outcome once through a
 * StepCallback. start records the transaction type and marks the process tracker as connecting. It
 * then subscribes to provider events and asks the accessory module to connect, and the connect
 * listener ends the step with a success, failure or abort result. While connecting, retry notices
 * and some display texts are copied into the process state. The finished flag, set by
 * requestAbort, is checked both before connecting and when the connection completes, so an abort
 * at either point yields an ABORTED result.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.DefaultProviderComponentListener;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionType;

public class ConnectToAccessoryStep extends AbstractProcessStep implements Abortable {

    private final AccessoryModule accessoryModule;
    private final AccessoryParameters accessoryParameters;
    private Provider provider;
    private StepCallback<AccessoryUpdateResult> listener;

    private TransactionType transactionType;

    /**
     * Created anew in each start and removed in tearDownStep, so provider events reach this step
     * only while it is connecting.
     */
    private DefaultProviderComponentListener providerComponentListener;
    /**
     * Process tracker taken from processHolder in start; both listeners write their state updates
     * into it.
     */
    private TransactionProcessStateTracker statusHandler;

    /**
     * Handle of the running connect call, kept so requestAbort can forward the abort; null before
     * connecting and after tear-down.
     */
    private AccessoryProcess accessoryProcess;

    public ConnectToAccessoryStep(final Provider provider, final AccessoryModule accessoryModule, final AccessoryParameters accessoryParameters, final ProcessHolder processHolder) {
        super("ConnectToAccessoryStep", processHolder);
        this.provider = provider;
        this.accessoryModule = accessoryModule;
        this.accessoryParameters = accessoryParameters;
    }

    public void start(final TransactionType transactionType, final StepCallback<AccessoryUpdateResult> callback) {
        super.startStep();
        this.listener = callback;
        this.transactionType = transactionType;

        statusHandler = processHolder.getProcess();

        // An abort requested before start leaves finished set, so the step reports ABORTED at once
        // without updating the tracker, subscribing or connecting.
        if (finished) {
            this.listener.completed(new AccessoryUpdateResult(ResultStatus.ABORTED));
            return;
        }

        statusHandler.updateStateWithType(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY, transactionType);

        // The provider listener is registered before connecting, so events raised during the
        // connection are already caught.
        registerProviderListener();
        connectToAccessory();
    }

    /**
     * Every transaction state change is mapped to PROCESSING, whatever the state. Display text is
     * forwarded only while the tracker is already in PROCESSING or PROCESSING_COMPLETED; for
     * example, text arriving while the details still read CONNECTING_TO_ACCESSORY is dropped.
     */
    private void registerProviderListener() {
        providerComponentListener = new DefaultProviderComponentListener() {
            @Override
            public void onTransactionStateChange(final BaseTransaction transaction, final TransactionState state, final boolean canBeAborted) {
                TransactionProcessDetailsState processState = TransactionProcessDetailsState.PROCESSING;
                TransactionProcessDetailsStateDetails processDetails = TransactionProcessDetailsStateDetails.PROCESSING;
                statusHandler.updateState(processState, processDetails);
            }

            @Override
            public void onDisplayUpdate(final String[] text, final DisplayUpdateType displayUpdateType, final DisplayUpdateSupport displayUpdateSupport) {
                switch ((TransactionProcessDetailsStateDetails)statusHandler.getDetails().getStateDetails()) {
                    case PROCESSING:
                    case PROCESSING_COMPLETED:
                        processHolder.getProcess().updateStateWithInformation((TransactionProcessDetailsStateDetails)statusHandler.getDetails().getStateDetails(), LocalizationStrings.trimAll(text));
                    default:
                        break;
                }

            }
        };
        provider.addProviderComponentListener(providerComponentListener);
    }

    private void connectToAccessory() {
        accessoryProcess = accessoryModule.connectToAccessory(accessoryParameters, new AccessoryConnectListener() {
            public void handleStatusChanged(final AccessoryProcessDetails details) {
                // Only CONNECTING_TO_ACCESSORY_RETRYING is surfaced, as waiting for the reader
                // with the module's information text; other status changes are ignored.
                switch ((AccessoryProcessDetailsStateDetails) details.getStateDetails()) {
                    case CONNECTING_TO_ACCESSORY_RETRYING:
                        statusHandler.updateStateWithInformation(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_READER, details.getInformation());
                        break;
                    default:
                        break;
                }
            }

            public void handleCompleted(final Accessory accessory, final AccessoryProcessDetails details) {
                // An abort requested during connecting overrides the real outcome: even a
                // successful connection is reported as ABORTED and the accessory is not passed on.
                if (finished) {
                    listener.completed(new AccessoryUpdateResult(ResultStatus.ABORTED));
                    tearDownStep();
                    return;
                }

                // Only the FAILED state counts as failure; any other final state is treated as
                // connected.
                if (details.getState() == AccessoryProcessDetailsState.FAILED) {
                    final MposError error = details.getError();
                    onConnectFailed(accessory, details, error);
                } else {
                    onConnected(accessory, details);
                }
            }

            // Generic module callbacks; they cast their arguments and delegate to the typed
            // handlers above.
            @Override
            public void onCompleted(final Object process, final Object accessory, final Object details) {
                handleCompleted((Accessory) accessory, (AccessoryProcessDetails) details);
            }

            @Override
            public void onStatusChanged(final Object process, final Object accessory, final Object details) {
                handleStatusChanged((AccessoryProcessDetails) details);
            }
        });
    }

    /**
     * Tears down first, so the provider listener is gone before the caller continues, then reports
     * SUCCESS with the accessory and details.
     */
    private void onConnected(final Accessory accessory, final AccessoryProcessDetails details) {
        ProcessLogger logger = this.logger;
        tearDownStep();
        listener.completed(new AccessoryUpdateResult(ResultStatus.SUCCESS, accessory, details));
    }

    private void onConnectFailed(final Accessory accessory, final AccessoryProcessDetails details, final MposError error) {
        logger.log("finalizeTheStep", error);
        // The tracker records the error with the transaction type before the FAILED result is
        // delivered.
        statusHandler.updateWithError(error, false, transactionType);
        tearDownStep();
        listener.completed(new AccessoryUpdateResult(ResultStatus.FAILED, accessory, details));
    }

    /**
     * Always accepted. It sets finished and forwards the abort to a connect call in progress; the
     * ABORTED result then comes from handleCompleted, or from start if start has not run yet.
     */
    @Override
    public boolean requestAbort() {
        logger.log("requestAbort");
        finished = true;
        if (accessoryProcess != null) {
            accessoryProcess.requestAbort();
        }
        return true;
    }

    @Override
    public boolean canBeAborted() {
        return true;
    }

    @Override
    protected void tearDownStep() {
        // Dropping the process handle stops a later requestAbort from forwarding to a finished
        // connect call.
        provider.removeProviderComponentListener(providerComponentListener);
        accessoryProcess = null;
        super.tearDownStep();
    }

    @Override
    public String toString() {
        return "ConnectToAccessoryStep{" +
                "accessoryModule=" + accessoryModule +
                ", accessoryParameters=" + accessoryParameters +
                ", provider=" + provider +
                ", listener=" + listener +
                ", transactionType=" + transactionType +
                ", providerComponentListener=" + providerComponentListener +
                ", statusHandler=" + statusHandler +
                ", accessoryProcess=" + accessoryProcess +
                '}';
    }
}
