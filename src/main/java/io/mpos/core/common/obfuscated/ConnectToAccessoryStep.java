/*
 * Connects to a card accessory as one abortable process step while keeping the shared transaction
 * process status up to date. execute takes the status controller from the step context, reports
 * that it is connecting, listens to provider component events and then starts the connection on
 * the accessory module. Connection status events become status details, and the completion event
 * ends the step as aborted, failed or successful through the completion callback. requestAbort
 * sets the aborted flag and forwards to the running accessory process. The flag is checked before
 * connecting and again on completion.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.DefaultProviderComponentListener;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionType;

public class ConnectToAccessoryStep extends BaseProcessStep implements Abortable {

    private final AccessoryModule accessoryModule;
    private final AccessoryParameters accessoryParameters;
    private Provider provider;
    private CompletionCallback<ConnectAccessoryResult> listener;
    private TransactionType transactionType;
    private DefaultProviderComponentListener providerComponentListener;
    /**
     * Taken from context.getContext() on each execute and used by both listeners and by the
     * failure path.
     */
    private TransactionProcessStateController statusHandler;
    /**
     * Held only while connecting, so requestAbort can reach the running connection; teardown
     * clears it.
     */
    private AccessoryProcess accessoryProcess;

    public ConnectToAccessoryStep(Provider provider, AccessoryModule accessoryModule, AccessoryParameters accessoryParameters, StepContext context) {
        super("ConnectToAccessoryStep", context);
        this.provider = provider;
        this.accessoryModule = accessoryModule;
        this.accessoryParameters = accessoryParameters;
    }


    public void execute(TransactionType transactionType, CompletionCallback<ConnectAccessoryResult> listener) {
        super.begin();
        this.listener = listener;
        this.transactionType = transactionType;
        this.statusHandler = context.getContext();
        // An abort requested before execute ends the step here, before any listener is registered
        // or any connection is started.
        if (aborted) {
            listener.completed(new ConnectAccessoryResult(ResultStatus.ABORTED));
            return;
        }

        this.statusHandler.updateDetails(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY, transactionType);

        registerProviderListener();

        connectToAccessory();
    }

    private void registerProviderListener() {
        this.providerComponentListener = new DefaultProviderComponentListener() {

            @Override
            public void onTransactionStateChange(Transaction transaction, TransactionState state, boolean canBeAborted) {
                // Every transaction state change, whatever its value, moves the status to
                // PROCESSING.
                ConnectToAccessoryStep.this.statusHandler.updateState(TransactionProcessDetailsState.PROCESSING, TransactionProcessDetailsStateDetails.PROCESSING);
            }

            @Override
            public void onDisplayUpdate(String[] text, DisplayUpdateType displayUpdateType, DisplayUpdateSupport support) {
                final TransactionProcessDetailsStateDetails details = statusHandler.getDetails().getStateDetails();
                // Display text is forwarded only while the status is PROCESSING or
                // PROCESSING_COMPLETED and is dropped in every other state. The lines go through
                // Strings2.trimAll and become the arguments of the current state details.
                switch (details) {
                    case PROCESSING:
                    case PROCESSING_COMPLETED:
                        context.getContext().updateDetailsWithArguments(statusHandler.getDetails().getStateDetails(), Strings2.trimAll(text));
                        break;
                }
            }

        };
        provider.addProviderComponentListener(providerComponentListener);
    }

    private void connectToAccessory() {
        accessoryProcess = accessoryModule.connectToAccessory(accessoryParameters, new AccessoryConnectListener() {

            public void updateConnectionStatus(AccessoryProcessDetails details) {
                // Only the retrying state is mapped, to waiting for the reader with the process's
                // information text. Other status changes leave the shared status untouched.
                switch (details.getStateDetails()) {
                    case CONNECTING_TO_ACCESSORY_RETRYING:
                        statusHandler.updateDetailsWithArguments(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_READER, details.getInformation());
                        break;
                }
            }

            public void handleCompleted(Accessory accessory, AccessoryProcessDetails details) {
                // An abort overrides the reported outcome, so even a successful connection is
                // reported as ABORTED.
                if (aborted) {
                    listener.completed(new ConnectAccessoryResult(ResultStatus.ABORTED));
                    tearDown();
                    return;
                }

                // Any state other than FAILED counts as success.
                if (details.getState() == AccessoryProcessDetailsState.FAILED) {
                    MposError error = details.getError();
                    completeFailure(accessory, details, error);
                } else {
                    completeSuccess(accessory, details);
                }
            }

            @Override
            public void onCompleted(Object process, Object accessory, Object details) {
                handleCompleted((Accessory) accessory, (AccessoryProcessDetails) details);
            }

            @Override
            public void onStatusChanged(Object process, Object accessory, Object details) {
                updateConnectionStatus((AccessoryProcessDetails) details);
            }
        });
    }

    private void completeSuccess(Accessory accessory, AccessoryProcessDetails accessoryProcessDetails) {
        tearDown();
        listener.completed(new ConnectAccessoryResult(ResultStatus.SUCCESS, accessory, accessoryProcessDetails));
    }

    private void completeFailure(Accessory accessory, AccessoryProcessDetails accessoryProcessDetails, MposError error) {
        stepName.logWithError("finalizeTheStep", error);
        // The error is also posted to the shared status, with the transaction type, before the
        // callback fires.
        statusHandler.postError(error, false, transactionType);
        tearDown();
        listener.completed(new ConnectAccessoryResult(ResultStatus.FAILED, accessory, accessoryProcessDetails));
    }

    @Override
    public boolean requestAbort() {
        stepName.log("requestAbort");
        aborted = true;
        if (accessoryProcess != null) {
            accessoryProcess.requestAbort();
        }
        // Always accepted. If no connection has started yet, only the flag is set, and execute or
        // the completion handler then reports ABORTED.
        return true;
    }

    @Override
    public boolean canBeAborted() {
        return true;
    }

    @Override
    protected void tearDown() {
        // Removes the listener instance registered in registerProviderListener. The process is
        // then dropped so a later requestAbort does not reach a finished connection.
        provider.removeProviderComponentListener(providerComponentListener);
        accessoryProcess = null;
        super.tearDown();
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
