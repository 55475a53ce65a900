/*
 * Runs an accessory update as a chain of steps driven by provider callbacks. It checks whether the
 * connected accessory needs an update and installs it when online. If an online check reports the
 * accessory as not whitelisted, it provisions the accessory and checks again. Each step replaces
 * the shared details snapshot and reports it to the caller's listener through the event
 * dispatcher, and completion, abort and failure all end in one final notification. Aborting only
 * sets a flag that the next step reads before doing work, so a provider call already in flight
 * still runs to its result.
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
import io.mpos.provider.listener.AccessoryProvisionListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.StartableAccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;
import io.mpos.transactions.TransactionMode;

public class AccessoryUpdateProcess implements StartableAccessoryProcess {

    private final DefaultAccessoryModule accessoryModule;
    private final DefaultProvider provider;
    private final EventDispatcher eventDispatcher;
    /**
     * Selects the online or offline provider calls; the constructor always overwrites this
     * default.
     */
    private TransactionMode transactionMode = TransactionMode.ONLINE;

    /**
     * Set by requestAbort and read at the start of checkForUpdate, updateAccessory and
     * provisionAccessory; nothing in this class clears it.
     */
    private boolean abortRequested;
    /**
     * Set to null inside the final notification, so status changes after completion are no longer
     * sent.
     */
    private io.mpos.transactionprovider.AccessoryUpdateListener updateListener;
    private Accessory accessory;
    /**
     * Latest snapshot, returned by getDetails and read by the abort checks; replaced at every
     * step.
     */
    private AccessoryProcessDetails details;


    /**
     * Receives update-check and update results; added in checkForUpdate and removed in
     * notifyCompleted or before provisioning.
     */
    private AccessoryUpdateListener accessoryUpdateListener = new AccessoryUpdateListener() {

        @Override
        public void onAccessoryUpdateSuccess(Accessory accessory) {
            Log.i("UpdateAccessoryProcess","accessory update success");
            completeProcess();
        }

        @Override
        public void onAccessoryUpdateFailure(Accessory accessory, MposError mposError) {
            Log.i("UpdateAccessoryProcess","accessory update failure " + mposError);
            failWith(mposError);
        }

        @Override
        public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement updateRequirement) {
            Log.i("UpdateAccessoryProcess","acc update check success");

            AccessoryUpdateRequirementStatus updateRequirementStatus = updateRequirement.getUpdateRequirementStatus();
            // With no update the process completes as a success. An update in its grace period is
            // installed just like a required one. Any other status starts no further step and
            // sends no notification.
            switch (updateRequirementStatus) {
                case NO_UPDATE_AVAILABLE:
                    onAccessoryUpdateSuccess(accessory);
                    break;
                case UPDATE_AVAILABLE_BUT_IN_GRACE_PERIOD:
                case UPDATE_AVAILABLE_AND_REQUIRED:
                    updateAccessory();
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) {
            Log.i("UpdateAccessoryProcess","acc update check failure " + error);
            // Only an online check recovers from a not-whitelisted accessory. The update listener
            // is dropped so the provisioning result alone drives the next step, and checkForUpdate
            // adds it back afterwards. Offline, or for any other error, the process fails with the
            // check error.
            if (error.getErrorType() == ErrorType.ACCESSORY_NOT_WHITELISTED && transactionMode == TransactionMode.ONLINE) {
                provider.removeAccessoryUpdateListener(accessoryUpdateListener);
                provisionAccessory();
            } else {
                Log.i("UpdateAccessoryProcess","accessory checkupdate failure="+error);
                Log.e("UpdateAccessoryProcess","the error:",error.getException());
                failWith(error);
            }
        }
    };
    /**
     * Serves a single provisioning call, so it removes itself on either outcome; success restarts
     * the update check.
     */
    private AccessoryProvisionListener accessoryProvisionListener = new AccessoryProvisionListener() {

        @Override
        public void onAccessoryProvisionSuccess(Accessory accessory) {
            Log.i("UpdateAccessoryProcess","accessory provision successful");
            provider.removeAccessoryProvisionListener(accessoryProvisionListener);
            checkForUpdate();
        }

        @Override
        public void onAccessoryProvisionFailure(Accessory accessory, MposError error) {
            Log.i("UpdateAccessoryProcess","accessory provision failed" + error);
            provider.removeAccessoryProvisionListener(accessoryProvisionListener);
            // A refusal because the feature is not enabled reaches the caller as
            // ACCESSORY_NOT_WHITELISTED, keeping the original developer info.
            if (error.getErrorType() == ErrorType.SDK_FEATURE_NOT_ENABLED) {
                error = new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, error.getDeveloperInfo());
            }
            failWith(error);
        }
    };
    /**
     * The provider must be non-null, otherwise IllegalStateException is thrown, and must be a
     * DefaultProvider for the cast. The first snapshot has INITIALIZED state details and no error.
     */
    public AccessoryUpdateProcess(Provider provider, TransactionMode transactionMode, EventDispatcher eventDispatcher, DefaultAccessoryModule accessoryModule, Accessory accessory, io.mpos.transactionprovider.AccessoryUpdateListener updateListener) {
        if (provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }
        this.provider = (DefaultProvider)provider;

        this.transactionMode = transactionMode;
        this.eventDispatcher = eventDispatcher;
        this.accessoryModule = accessoryModule;
        this.accessory = accessory;
        this.updateListener = updateListener;

        this.details = createDetails(AccessoryProcessDetailsStateDetails.INITIALIZED,null);
    }

    /**
     * Only records the request; the process reports ABORTED when it reaches its next step. Returns
     * false when canBeAborted refuses, for example on a second call.
     */
    @Override
    public boolean requestAbort() {
        if (!canBeAborted()) {
            Log.i("UpdateAccessoryProcess","Cannot be aborted");
            return false;
        }

        Log.i("UpdateAccessoryProcess","Abort requested");
        abortRequested = true;

        return true;
    }

    @Override
    public boolean canBeAborted() {
        if (abortRequested || isTerminalState()) {
            return false;
        }

        // an update that is already running cannot be aborted
        if (details != null && details.getStateDetails() == AccessoryProcessDetailsStateDetails.UPDATING_ACCESSORY) {
            return false;
        }
        return true;
    }

    @Override
    public AccessoryProcessDetails getDetails() {
        return this.details;
    }

    /**
     * A missing snapshot and every non-final state count as running; only ABORTED, COMPLETED and
     * FAILED end the process.
     */
    private boolean isTerminalState() {
        if (details == null) {
            return false;
        }
        switch (details.getState()) {
            case ABORTED:
            case COMPLETED:
            case FAILED:
                return true;
            case CONNECTING_TO_ACCESSORY:
            case CREATED:
            case UPDATING_ACCESSORY:
                return false;
        }
        return false;
    }

    /**
     * Fails at once with ACCESSORY_NOT_CONNECTED if the given accessory is not connected.
     * Otherwise it continues with the module's connected accessory, which replaces the one given
     * to the constructor.
     */
    @Override
    public void start() {
        Log.i("UpdateAccessoryProcess","Requesting accessory update");

        if (!accessoryModule.isConnected(accessory)) {
            failWith(new DefaultMposError(ErrorType.ACCESSORY_NOT_CONNECTED, "no accessory connected to update"));
            return;
        }

        accessory = accessoryModule.getConnectedAccessory();

        checkForUpdate();
    }

    /**
     * Reached from start and again after a successful provisioning. The listener is added before
     * the provider call so that it is in place when the result arrives.
     */
    private void checkForUpdate() {
        if (abortRequested) {
            abortProcess();
            return;
        }

        Log.i("UpdateAccessoryProcess","checking for accessory update");

        provider.addAccessoryUpdateListener(accessoryUpdateListener);

        updateStatus(AccessoryProcessDetailsStateDetails.CHECKING_FOR_UPDATE);
        if (transactionMode == TransactionMode.ONLINE) {
            provider.checkUpdateRequirementForAccessory(accessory);
        } else {
            provider.checkUpdateRequirementForAccessoryOffline(accessory);
        }
    }

    private void updateAccessory() {
        if (abortRequested) {
            abortProcess();
            return;
        }

        // An offline process cannot install updates, so any available update, even one still in
        // its grace period, fails it with ACCESSORY_REQUIRES_UPDATE.
        if (transactionMode == TransactionMode.OFFLINE) {
            failWith(new DefaultMposError(ErrorType.ACCESSORY_REQUIRES_UPDATE, "The accessory requires an update. Accessory cannot be updated offline"));
        } else {

            Log.i("UpdateAccessoryProcess","updating accessory ");
            // From here canBeAborted returns false, so the abort flag can no longer be set while
            // the update runs.
            updateStatus(AccessoryProcessDetailsStateDetails.UPDATING_ACCESSORY);
            provider.updateAccessory(accessory);
        }
    }

    /**
     * Only reached after an online not-whitelisted check failure; the provisioning listener then
     * either restarts the check or fails the process.
     */
    private void provisionAccessory() {
        if (abortRequested) {
            abortProcess();
            return;
        }

        Log.i("UpdateAccessoryProcess","provisioning accessory ");
        provider.addAccessoryProvisionListener(accessoryProvisionListener);
        updateStatus(AccessoryProcessDetailsStateDetails.PROVISIONING_ACCESSORY);
        provider.provisionAccessory(accessory);
    }

    /**
     * Abort, completion and failure each store a final snapshot and send it through
     * notifyCompleted, while intermediate steps use notifyStatusChanged instead.
     */
    private void abortProcess() {
        details = createDetails(AccessoryProcessDetailsStateDetails.ABORTED,null);
        notifyCompleted(details);
    }

    private void completeProcess() {
        AccessoryProcessDetails details = createDetails(AccessoryProcessDetailsStateDetails.COMPLETED,null);
        this.details = details;
        notifyCompleted(details);
    }

    private void failWith(MposError e) {
        AccessoryProcessDetails details = createDetails(AccessoryProcessDetailsStateDetails.FAILED,e);
        this.details = details;
        notifyCompleted(details);
    }

    private void updateStatus(AccessoryProcessDetailsStateDetails accessoryDetails) {
        AccessoryProcessDetails details = createDetails(accessoryDetails,null);
        this.details = details;
        notifyStatusChanged(details);
    }

    /**
     * Derives the coarse state from the state details and builds the prompt text as a centered
     * localization array with every entry trimmed.
     */
    private AccessoryProcessDetails createDetails(AccessoryProcessDetailsStateDetails stateDetails, MposError error) {
        AccessoryProcessDetailsState state = AccessoryProcessStates.stateFor(stateDetails);
        String[] localizedInfoArray = Strings2.trimAll(Strings2.getCenteredLocalizationArray3(AccessoryProcessStates.promptFor(stateDetails)));
        return new DefaultAccessoryProcessDetails(state, stateDetails, localizedInfoArray, error);
    }

    /**
     * Removes the update listener first. It then uses the dispatcher to send the final snapshot as
     * a status change and as completion, and clears the caller's listener afterwards.
     */
    private void notifyCompleted(AccessoryProcessDetails details) {
        String message = "accessory update completed: " + details;

        provider.removeAccessoryUpdateListener(accessoryUpdateListener);

        eventDispatcher.fire(() -> {
            updateListener.onStatusChanged(this, accessory, details);
            updateListener.onCompleted(this, accessory, details);
            updateListener = null;
        });

    }

    private void notifyStatusChanged(AccessoryProcessDetails details) {
        String message = "accessory update status changed: " + details;

        // Skipped once the final notification has cleared the listener.
        if (updateListener != null)
            eventDispatcher.fire(() -> updateListener.onStatusChanged(this, accessory, details));
    }
}
