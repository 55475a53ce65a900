/*
 * Drives a check-and-update cycle for a connected accessory as a small state machine and reports
 * each step to an update listener through the event dispatcher. start() checks the connection and
 * then asks the provider whether an update is needed, online or offline. The provider answers
 * through a listener that either completes the process, installs the update, or turns to
 * provisioning. A not-whitelisted result online starts provisioning, and successful provisioning
 * repeats the check. Every end goes through abortProcess, completeProcess or failProcess, which
 * replace details with a terminal state and send status-changed and completed notices. A requested
 * abort takes effect only at the start of the next step.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.StartableAccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;
import io.mpos.transactions.TransactionMode;

public class UpdateAccessoryProcess implements StartableAccessoryProcess {

    private final DefaultProvider provider;
    private final EventDispatcher eventDispatcher;
    private final DefaultAccessoryModule accessoryModule;
    private Accessory accessory;
    private io.mpos.transactionprovider.AccessoryUpdateListener updateListener;
    /**
     * Set by requestAbort and read at the start of checkForUpdate, performUpdate and
     * startProvisioning. A step already sent to the provider still runs to its end.
     */
    private boolean abortRequested;
    /**
     * Replaced, not mutated, on every transition. The constructor sets it, so it is never null
     * afterwards.
     */
    private AccessoryProcessDetails details;
    /**
     * The constructor always overwrites this default. ONLINE checks use the online requirement
     * call. Anything other than OFFLINE lets an update be installed.
     */
    private TransactionMode transactionMode = TransactionMode.ONLINE;


    public UpdateAccessoryProcess(Provider provider, TransactionMode mode, EventDispatcher eventDispatcher,
                                  DefaultAccessoryModule accessoryModule, Accessory accessory, io.mpos.transactionprovider.AccessoryUpdateListener listener) {
        if (provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }
        this.provider = (DefaultProvider) provider;
        this.transactionMode = mode;
        this.eventDispatcher = eventDispatcher;
        this.accessoryModule = accessoryModule;
        this.accessory = accessory;
        this.updateListener = listener;
        this.details = createDetails(AccessoryProcessDetailsStateDetails.INITIALIZED, null);
    }

    @Override
    public boolean requestAbort() {
        if (canBeAborted()) {
            Log.i("UpdateAccessoryProcess", "Abort requested");
            abortRequested = true;
            return true;
        }
        Log.i("UpdateAccessoryProcess", "Cannot be aborted");
        return false;
    }

    @Override
    public boolean canBeAborted() {
        // A second request is refused, as is any request after the process has finished.
        if(abortRequested || isTerminalState()){
            return false;
        }

        //cannot abort if in updating state as to not interrupt the update
        if (details != null) {
            return details.getStateDetails() != AccessoryProcessDetailsStateDetails.UPDATING_ACCESSORY;
        }

        return true;
    }

    public AccessoryProcessDetails getDetails() {
        return details;
    }

    /**
     * CREATED, CONNECTING_TO_ACCESSORY and UPDATING_ACCESSORY count as running. COMPLETED, ABORTED
     * and FAILED count as finished. Any other state value falls through to false.
     */
    private boolean isTerminalState() {
        if (details != null) {
            AccessoryProcessDetailsState state = details.getState();
            switch (state) {
                case CREATED:
                case CONNECTING_TO_ACCESSORY:
                case UPDATING_ACCESSORY:
                    return false;
                case COMPLETED:
                case ABORTED:
                case FAILED: return true;
            }
        }
        return false;
    }

    @Override
    public void start() {
        Log.i("UpdateAccessoryProcess", "Requesting accessory update");
        if(!accessoryModule.isConnected(accessory)){
            failProcess(new DefaultMposError(ErrorType.ACCESSORY_NOT_CONNECTED, "no accessory connected to update"));
        } else {
            // Switches to the module's connected accessory, replacing the one passed to the
            // constructor, so all later provider calls and notices use it.
            accessory = this.accessoryModule.getConnectedAccessory();
            checkForUpdate();
        }
    }

    private void checkForUpdate() {
        if(abortRequested){
            abortProcess();
            return;
        }
        Log.i("UpdateAccessoryProcess", "checking for accessory update");


        // Registered before the state change and the provider call, so an answer delivered during
        // the call still arrives. notifyCompleted removes it on every terminal path.
        provider.addAccessoryUpdateListener(accessoryUpdateListener);

        updateStateDetails(AccessoryProcessDetailsStateDetails.CHECKING_FOR_UPDATE);

        if(transactionMode == TransactionMode.ONLINE){
            provider.checkUpdateRequirementForAccessory(accessory);
        } else {
            provider.checkUpdateRequirementForAccessoryOffline(accessory);
        }
    }

    private void performUpdate() {
        if(abortRequested){
            abortProcess();
            return;
        }
        // An update is needed here, but offline it cannot be installed, so the process fails with
        // ACCESSORY_REQUIRES_UPDATE instead of updating.
        if(transactionMode == TransactionMode.OFFLINE){
            failProcess(new DefaultMposError(ErrorType.ACCESSORY_REQUIRES_UPDATE, "The accessory requires an update. Accessory cannot be updated offline"));
            return;
        }
        Log.i("UpdateAccessoryProcess", "updating accessory ");

        updateStateDetails(AccessoryProcessDetailsStateDetails.UPDATING_ACCESSORY);

        provider.updateAccessory(accessory);
    }


    private io.mpos.provider.listener.AccessoryUpdateListener accessoryUpdateListener = new io.mpos.provider.listener.AccessoryUpdateListener() {
        @Override
        public void onAccessoryUpdateSuccess(Accessory accessory) {
            Log.i("UpdateAccessoryProcess", "accessory update success");
            completeProcess();
        }

        @Override
        public void onAccessoryUpdateFailure(Accessory accessory, MposError error) {
            Log.i("UpdateAccessoryProcess", "accessory update failure " + error);
            failProcess(error);
        }

        @Override
        public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement updateRequirement) {
            Log.i("UpdateAccessoryProcess", "acc update check success");
            AccessoryUpdateRequirementStatus updateRequirementStatus = updateRequirement.getUpdateRequirementStatus();
            // Both update-available statuses lead to an immediate update, including the one in its
            // grace period. No update available completes the process through the same path as a
            // finished update.
            switch (updateRequirementStatus) {
                case NO_UPDATE_AVAILABLE:
                    onAccessoryUpdateSuccess(accessory);
                    break;
                case UPDATE_AVAILABLE_BUT_IN_GRACE_PERIOD:
                case UPDATE_AVAILABLE_AND_REQUIRED:
                    performUpdate();
                    break;
            }
        }

        @Override
        public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) {
            Log.i("UpdateAccessoryProcess", "acc update check failure " + error);
            // Online, a not-whitelisted accessory is provisioned and then checked again. Offline,
            // the same error fails the process. The update listener is removed first because
            // checkForUpdate adds it again after provisioning succeeds.
            if (error.getErrorType() == ErrorType.ACCESSORY_NOT_WHITELISTED && transactionMode == TransactionMode.ONLINE) {
                provider.removeAccessoryUpdateListener(accessoryUpdateListener);
                startProvisioning();
            } else {
                Log.i("UpdateAccessoryProcess","accessory checkupdate failure=" + error);
                Log.e("UpdateAccessoryProcess", "the error:", error.getException());
                failProcess(error);
            }
        }
    };

    private io.mpos.provider.listener.AccessoryProvisionListener provisionListener = new io.mpos.provider.listener.AccessoryProvisionListener() {

        @Override
        public void onAccessoryProvisionSuccess(Accessory accessory) {
            Log.i("UpdateAccessoryProcess", "accessory provision successful");
            provider.removeAccessoryProvisionListener(provisionListener);
            // Runs the full check again. For example, the states go PROVISIONING_ACCESSORY, then
            // CHECKING_FOR_UPDATE, then COMPLETED when no update is available.
            checkForUpdate();
        }

        @Override
        public void onAccessoryProvisionFailure(Accessory accessory, MposError error) {
            Log.i("UpdateAccessoryProcess", "accessory provision failed" + error);
            provider.removeAccessoryProvisionListener(provisionListener);
            //a disabled SDK feature is reported as a not whitelisted accessory
            if (error.getErrorType() == ErrorType.SDK_FEATURE_NOT_ENABLED) {
                // The rewrapped error keeps the original developer info.
                error = new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, error.getDeveloperInfo());
            }
            failProcess(error);
        }
    };

    private void startProvisioning() {
        if(abortRequested){
            abortProcess();
            return;
        }
        Log.i("UpdateAccessoryProcess", "provisioning accessory ");

        provider.addAccessoryProvisionListener(provisionListener);
        updateStateDetails(AccessoryProcessDetailsStateDetails.PROVISIONING_ACCESSORY);
        provider.provisionAccessory(accessory);
    }

    private void abortProcess() {
        details = createDetails(AccessoryProcessDetailsStateDetails.ABORTED, null);
        notifyCompleted(details);
    }

    private void completeProcess(){
        details = createDetails(AccessoryProcessDetailsStateDetails.COMPLETED, null);
        notifyCompleted(details);
    }

    private void failProcess(MposError error) {
        details = createDetails(AccessoryProcessDetailsStateDetails.FAILED, error);
        notifyCompleted(details);
    }

    private void updateStateDetails(AccessoryProcessDetailsStateDetails stateDetail){
        details = createDetails(stateDetail, null);
        notifyStatusChanged(details);
    }

    /**
     * The public state is derived from the detailed state, and the prompt messages come from the
     * same mapper.
     */
    private AccessoryProcessDetails createDetails(AccessoryProcessDetailsStateDetails stateDetail, MposError errorIn) {
        AccessoryProcessDetailsState state = AccessoryProcessStateMapper.toState(stateDetail);
        String[] basicMessages = LocalizationStrings.trimAll(AccessoryProcessStateMapper.toMessages(stateDetail));
        String[] messages = LocalizationStrings.trimAll(basicMessages);
        return new DefaultAccessoryProcessDetails(state, stateDetail, messages, errorIn);
    }

    private void notifyCompleted(AccessoryProcessDetails details){
        String message = "accessory update completed: " + details;
        // The update listener is removed on every terminal path so that late provider callbacks
        // cannot reach a finished process.
        provider.removeAccessoryUpdateListener(accessoryUpdateListener);
        // Sends onStatusChanged and then onCompleted for the terminal details, and afterwards
        // clears updateListener. Later status notices are therefore skipped by the null check in
        // notifyStatusChanged.
        eventDispatcher.fire(() -> {
            updateListener.onStatusChanged(UpdateAccessoryProcess.this, accessory, details);
            updateListener.onCompleted(UpdateAccessoryProcess.this, accessory, details);
            updateListener = null;
        });
    }

    private void notifyStatusChanged(AccessoryProcessDetails details){
        String message = "accessory update status changed: " + details;
        if(updateListener != null) {
            eventDispatcher.fire(() -> updateListener.onStatusChanged(UpdateAccessoryProcess.this, accessory, details));
        }
    }
}
