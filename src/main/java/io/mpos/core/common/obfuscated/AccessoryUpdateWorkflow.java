/*
 * Runs an accessory update as a chain of asynchronous callbacks over four components in a fixed
 * order: firmware, software, security keys, then configuration. Each step goes straight to the
 * next one when the accessory's update requirement does not name its component; otherwise it shows
 * a prompt and then runs the install. After that it reads the installed configuration and fills
 * the shared UpdateSteps record with versions and encryption flags. It hands that record to
 * processAccessoryRequest, clears and reloads the whitelist, and reports to the listener. An
 * install that asks for a reboot sets awaitingReboot and stops; the next CONNECTED bus event
 * restarts from checkAccessoryUpdate, where components already removed from the requirement are
 * skipped.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import com.squareup.otto.Subscribe;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.AccessoryConnectionStateChangedEvent;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class AccessoryUpdateWorkflow extends WorkflowBase implements AbortableWorkflow {

    private final AbstractPaymentAccessory accessory;
    private final AccessoryOperations accessoryOperations;
    private final WhitelistCache whitelistCache;
    private final ProviderOptions providerOptions;
    private final AccessoryUpdateCheckWorkflow updateChecker;
    /**
     * Decides in start whether checkAccessoryUpdate runs on the calling thread or through
     * Task.callInBackground; nothing in this class changes it from true.
     */
    private boolean runInBackground = true;
    /**
     * Set after the whitelist reload succeeds or a disconnect ends the update; from then on,
     * reconnect events no longer restart the sequence.
     */
    private boolean done;
    /**
     * True from the moment an install step reports that the accessory will reboot until the next
     * restart or final result. While it is true, abortAsResultOfAccessoryDisconnect treats the
     * disconnect as expected instead of failing the run.
     */
    private boolean awaitingReboot;
    /**
     * Built fresh in start and kept across reboot restarts, because checkAccessoryUpdate does not
     * recreate it. Install callbacks mark steps completed, and applyWhitelist fills in names,
     * items and flags before sending it.
     */
    private UpdateSteps steps;
    /**
     * Gets at most one final callback per run: each reporting path copies the field, sets it to
     * null, then calls the copy, so any later success or failure finds null and stays silent.
     */
    public AccessoryUpdateListener updateListener;
    /**
     * Set in start; the elapsed times built in the success and failure paths are measured from it.
     */
    private long startTime;
    private PaymentDisplayModule prompter;

    @AssistedInject
    public AccessoryUpdateWorkflow(@Assisted AccessoryOperations accessoryOperations,
                                   WhitelistCache whitelistCache,
                                   ProviderOptions providerOptions,
                                   @Assisted AbstractPaymentAccessory accessory,
                                   @Assisted AccessoryUpdateCheckWorkflow updateChecker,
                                   ProcessingWorkflowFactory processingWorkflowFactory,
                                   Profiler profiler,
                                   PaymentDisplayModule prompter) {

        super(processingWorkflowFactory, profiler);
        this.accessory = accessory;
        this.accessoryOperations = accessoryOperations;
        this.whitelistCache = whitelistCache;
        this.providerOptions = providerOptions;
        this.updateChecker = updateChecker;
        this.prompter = prompter;
        // Registers at construction so connectionStateChanged receives connection events. The
        // success, failure and disconnect-abort paths unregister it again.
        BusProvider.getInstance().register(this);
    }

    //----------------------------------------------------------------------------------------------
    // Processing workflow start

    @Subscribe
    public void connectionStateChanged(AccessoryConnectionStateChangedEvent event) {

        String message = "AccessoryConnectionStateChangedEvent received: "
                + event.getConnectionState();

        // Other connection states are ignored here.
        if (event.getConnectionState() == AccessoryConnectionState.CONNECTED) {
            continueAfterDisconnect();
        }
    }

    /**
     * Clears awaitingReboot and builds a new UpdateSteps with all four steps marked not completed,
     * then starts the chain. Calling it again replaces both the listener and the steps record.
     */
    public void start(AccessoryUpdateListener updateListener) {

        startTime = System.currentTimeMillis();
        this.updateListener = updateListener;
        awaitingReboot = false;

        UpdateSteps updateSteps = new UpdateSteps();
        updateSteps.setSoftware(new UpdateStepConfiguration());
        updateSteps.getSoftware().setCompleted(false);
        updateSteps.setFirmware(new UpdateStepConfiguration());
        updateSteps.getFirmware().setCompleted(false);
        updateSteps.setConfiguration(new UpdateStepConfiguration());
        updateSteps.getConfiguration().setCompleted(false);
        updateSteps.setEncryption(new EncryptionState());
        updateSteps.getEncryption().setCompleted(false);
        this.steps = updateSteps;

        // Wrapped in a Callable so the same body serves both the synchronous and the background
        // path.
        Callable<Void> startTask = () -> {
            checkAccessoryUpdate();
            return null;
        };

        // With runInBackground false, Task.call runs the chain on the calling thread, and the
        // task's outcome is not inspected.
        if (!runInBackground) {
            Task.call(startTask);
        } else {
            // In the background path, a cancelled task or an exception thrown while the callable
            // runs becomes onOverallFailure with the task error wrapped in a DefaultMposError.
            Task.callInBackground(startTask).continueWith(task -> {
                if (task.isCancelled() || task.isFaulted()) {
                    onOverallFailure(new DefaultMposError(task.getError()));
                }

                return null;
            });
        }
    }

    //----------------------------------------------------------------------------------------------
    // Processing steps

    private void checkAccessoryUpdate() {

        // Runs at the start of every pass, including restarts after a reboot. The accessory shows
        // UPDATING again, and both done and awaitingReboot are cleared.
        accessory.propagateAccessoryState(AccessoryState.UPDATING);
        done = false;
        awaitingReboot = false;

        // When no requirement is known yet, the update checker runs first. Only its check success
        // continues to checkFirmware, and its check failure ends the run; its update-success and
        // update-failure callbacks are empty.
        if (accessory.getUpdateRequirement() == null) {

            updateChecker.start(new AccessoryUpdateListener() {
                @Override
                public void onAccessoryUpdateSuccess(Accessory accessory) {
                }

                @Override
                public void onAccessoryUpdateFailure(Accessory accessory, MposError reason) {
                }

                @Override
                public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement requirement) {

                    checkFirmware();
                }

                @Override
                public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError reason) {

                    onOverallFailure(reason);
                }

            });
        } else {
            checkFirmware();
        }
    }

    /**
     * Reached on each CONNECTED event. Does nothing once done is set or if the accessory itself
     * does not report CONNECTED. Otherwise the whole chain restarts, and the requirement decides
     * which steps still run.
     */
    private void continueAfterDisconnect() {
        String message = "continueAfterDisconnect : done?" + done + " connection state accessory="
                + accessory.getConnectionState() + "requirement=" + accessory.getUpdateRequirement();

        if (done) {
            return;
        }

        if (!(accessory.getConnectionState() == AccessoryConnectionState.CONNECTED)) {
            return;
        }

        checkAccessoryUpdate();
    }

    /**
     * Every component check follows the same pattern: when the requirement lacks the component,
     * call the next check; otherwise prompt and start the install only when the prompt listener
     * reports success. A requirement naming only CONFIGURATION passes firmware, software and
     * security without any prompt.
     */
    private void checkFirmware() {
        if (!accessory.getUpdateRequirement().affects(AccessoryUpdateRequirementComponent.FIRMWARE)) {
            checkSoftware();
            return;
        }

        prompter.showPrompt(accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory, result) -> uploadFirmware(), (accessory, error) -> onOverallFailure(error)),
                LocalizationPrompt.UPDATING_DEVICE_FIRMWARE_UPDATE);
    }

    private void uploadFirmware() {
        // The whitelist requirements fetched for this accessory are passed unchanged to
        // installFirmware; a fetch error ends the run.
        accessoryOperations.fetchWhitelistRequirements(accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory, requirements) -> installFirmware(requirements),
                        (accessory, error) -> onOverallFailure(error)));
    }

    private void installFirmware(List<WhitelistAccessoryRequirement> requirements) {
        accessory.getSystemModule().setFirmware(requirements, new SystemSetSoftwareListener() {
            @Override
            public void success(PaymentAccessory accessory, List<WhitelistAccessoryRequirement> software, boolean reboot) {

                // Removing FIRMWARE from the requirement is what makes checkFirmware skip this
                // step when the chain restarts after a reboot.
                AccessoryUpdateWorkflow.this.accessory.getUpdateRequirement().removeRequiredComponent(AccessoryUpdateRequirementComponent.FIRMWARE);
                steps.getFirmware().setCompleted(true);
                steps.getFirmware().setItems(new ConfigurationItem[]{
                        new ConfigurationItem("dummy", "vDummy", "#Hash", "##signature##")
                });


                // On a reboot the chain stops here. The next CONNECTED event resumes it through
                // continueAfterDisconnect, so checkSoftware runs then instead of now.
                if (reboot) {
                    //awaiting reconnect
                    awaitingReboot = true;
                    return;
                }
                checkSoftware();
            }

            @Override
            public void failure(PaymentAccessory accessory, List<WhitelistAccessoryRequirement> software, MposError reason) {
                onOverallFailure(reason);
            }
        });
    }

    private void checkSoftware() {
        if (!accessory.getUpdateRequirement().affects(AccessoryUpdateRequirementComponent.SOFTWARE)) {
            checkSecurity();
            return;
        }

        prompter.showPrompt(accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory, result) -> fetchSoftware(), (accessory, error) -> onOverallFailure(error)),
                LocalizationPrompt.UPDATING_DEVICE_SOFTWARE_UPDATE);
    }

    private void fetchSoftware() {
        // The software requirements come from accessoryOperations.verifyPayment and go to
        // installSoftware as they are.
        accessoryOperations.verifyPayment(accessory, new AccessoryRequirementsListener() {
            @Override
            public void onRequirements(List<WhitelistAccessoryRequirement> requirements) {
                installSoftware(requirements);
            }

            @Override
            public void onError(MposError reason) {
                onOverallFailure(reason);
            }
        });
    }

    private void installSoftware(List<WhitelistAccessoryRequirement> requirements) {

        accessory.getSystemModule().setSoftware(requirements, new SystemSetSoftwareListener() {
            @Override
            public void success(PaymentAccessory accessory, List<WhitelistAccessoryRequirement> software, boolean reboot) {

                // As with firmware, removing SOFTWARE keeps a restarted chain from installing it
                // again. No items are recorded for this step, so applyWhitelist fills them later.
                AccessoryUpdateWorkflow.this.accessory.getUpdateRequirement().removeRequiredComponent(AccessoryUpdateRequirementComponent.SOFTWARE);
                steps.getSoftware().setCompleted(true);

                if (reboot) {
                    //awaiting reconnect of the device
                    awaitingReboot = true;
                    return;
                }

                checkSecurity();
            }

            @Override
            public void failure(PaymentAccessory accessory, List<WhitelistAccessoryRequirement> software, MposError reason) {
                onOverallFailure(reason);
            }
        });
    }

    private void checkSecurity() {
        if (!accessory.getUpdateRequirement().affects(AccessoryUpdateRequirementComponent.SECURITY)) {
            checkConfiguration();
            return;
        }

        prompter.showPrompt(accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory, result) -> injectKeys(), (accessory, error) -> onOverallFailure(error)),
                LocalizationPrompt.UPDATING_DEVICE_KEY_INJECTION);
    }

    private void injectKeys() {
        // KEY_GENERATION creates keys on the accessory and passes its tags to startPayment;
        // KEY_LOADING gets keys from finishPayment. Both paths end in activateEncryption.
        switch (accessory.getEncryptionKeyInjectionStrategy()) {
            case KEY_GENERATION:
                generateKeys();
                break;
            case KEY_LOADING:
                loadKeys();
                break;
            case NOT_SUPPORTED:
                // An accessory that reports NOT_SUPPORTED makes this step throw
                // MposRuntimeException with INTERNAL_INCONSISTENCY instead of calling
                // onOverallFailure.
                throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "This accessory does not support key injection");
            default:
                break;
        }
    }

    /**
     * Starts the KEY_GENERATION path: the security module initializes encryption and returns
     * accessory tags, which requestKeys passes on.
     */
    private void generateKeys() {
        accessory.getSecurityModule().initializeEncryption(new EncryptionInitializeListener() {
            @Override
            public void success(Accessory accessory, Map<String, Object> accessoryTags) {

                requestKeys(accessoryTags);
            }

            @Override
            public void failure(Accessory accessory, MposError reason) {

                onOverallFailure(reason);
            }
        });
    }

    private void requestKeys(Map<String, Object> accessoryTags) {
        // startPayment gets the tags and the accessory. Its keys go to activateEncryption, and its
        // error goes to onOverallFailure.
        accessoryOperations.startPayment(accessoryTags, accessory, new AccessoryKeysListener() {
            @Override
            public void onKeys(AccessoryKeys keys) {

                activateEncryption(keys);
            }

            @Override
            public void onError(MposError reason) {

                onOverallFailure(reason);
            }
        });
    }

    private void loadKeys() {
        // The KEY_LOADING path needs no accessory tags; accessoryOperations.finishPayment supplies
        // the keys directly.
        accessoryOperations.finishPayment(accessory, new AccessoryKeysListener() {
            @Override
            public void onKeys(AccessoryKeys keys) {

                activateEncryption(keys);
            }

            @Override
            public void onError(MposError reason) {

                onOverallFailure(reason);
            }
        });
    }

    /**
     * Both key paths end here. On success, SECURITY is removed from the requirement, and the
     * whitelist entry, if there is one, is marked OK before the reboot check.
     */
    private void activateEncryption(final AccessoryKeys keys) {

        String message = "injecting keys=" + keys;

        accessory.getSecurityModule().activateEncryption(keys, new EncryptionActivateListener() {
            @Override
            public void success(Accessory accessory, EncryptionDetails details, boolean willReboot) {

                AccessoryUpdateWorkflow.this.accessory.getUpdateRequirement().removeRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY);

                // A null details object leaves the accessory's existing details in place;
                // setEncryptionFlags reads those later.
                if (details != null) {
                    AccessoryUpdateWorkflow.this.accessory.setEncryptionDetails(details);
                }

                if (AccessoryUpdateWorkflow.this.accessory.getWhitelistAccessory() != null) {
                    AccessoryUpdateWorkflow.this.accessory.getWhitelistAccessory().setEncryptionStatus(WhitelistAccessory.EncryptionStatus.OK);
                }

                steps.getEncryption().setCompleted(true);

                if (willReboot) {
                    //awaiting reconnect of the device
                    awaitingReboot = true;
                    return;
                }

                checkConfiguration();
            }

            @Override
            public void failure(Accessory accessory, MposError reason) {

                onOverallFailure(reason);
            }
        });
    }

    /**
     * Also reached directly when SECURITY is not required. Without CONFIGURATION in the
     * requirement it goes straight to reading the installed configuration.
     */
    private void checkConfiguration() {
        if (!accessory.getUpdateRequirement().affects(AccessoryUpdateRequirementComponent.CONFIGURATION)) {
            readConfiguration();
            return;
        }

        prompter.showPrompt(accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory, result) -> fetchConfiguration(), (accessory, error) -> onOverallFailure(error)),
                LocalizationPrompt.UPDATING_DEVICE_CONFIGURATION_UPDATE);
    }

    private void fetchConfiguration() {
        // The configuration requirements come from accessoryOperations.abortPayment and go to
        // uploadConfiguration unchanged.
        accessoryOperations.abortPayment(accessory, new WhitelistRequirementsListener() {
            @Override
            public void onRequirements(List<WhitelistAccessoryRequirement> requirements) {
                uploadConfiguration(requirements);
            }

            @Override
            public void onError(MposError reason) {

                onOverallFailure(reason);
            }
        });
    }

    private void uploadConfiguration(List<WhitelistAccessoryRequirement> requirements) {

        accessory.getSystemModule().setConfiguration(requirements, new SystemSetConfigurationListener() {
            @Override
            public void success(Accessory accessory, List<WhitelistAccessoryRequirement> configuration, boolean reboot) {
                AccessoryUpdateWorkflow.this.accessory.getUpdateRequirement().removeRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION);
                steps.getConfiguration().setCompleted(true);

                // After a reboot, the restarted chain skips this upload because CONFIGURATION was
                // removed above, and then reads the configuration.
                if (reboot) {
                    //awaiting reconnect of the device
                    awaitingReboot = true;
                    return;
                }

                readConfiguration();
            }

            @Override
            public void failure(Accessory accessory, MposError reason) {

                String message = "uploading config failed with error: " + reason;
                onOverallFailure(reason);
            }
        });
    }

    /**
     * The only way into checkWhitelist. It runs whether or not configuration was uploaded, so the
     * reported items are whatever the accessory returns here.
     */
    private void readConfiguration() {

        accessory.getSystemModule().getConfiguration(new SystemGetConfigurationListener() {
            @Override
            public void success(Accessory accessory, Set<ConfigurationItem> installedConfiguration) {

                AccessoryUpdateWorkflow.this.accessory.setCurrentConfiguration(installedConfiguration);

                // The set is stored on the accessory and copied into the configuration step's
                // items; the array follows the set's iteration order.
                steps.getConfiguration().setItems(installedConfiguration.toArray(new ConfigurationItem[installedConfiguration.size()]));
                checkWhitelist();
            }

            @Override
            public void failure(Accessory accessory, MposError reason) {
                onOverallFailure(reason);
            }
        });
    }

    /**
     * Shows the general updating prompt before the final report; a prompt failure ends the run.
     */
    private void checkWhitelist() {

        prompter.showPrompt(accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory, result) -> applyWhitelist(), (accessory, error) -> onOverallFailure(error)),
                LocalizationPrompt.UPDATING_DEVICE);
    }

    private void applyWhitelist() {

        WhitelistAccessory whitelistAccessory = accessory.getWhitelistAccessory();

        // The whitelist entry supplies the version names set below, so without it the run fails
        // with ACCESSORY_NOT_WHITELISTED.
        if (whitelistAccessory == null) {
            onOverallFailure(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED));
            return;
        }

        // Firmware items are null here unless installFirmware succeeded since start, including
        // before a reboot, because steps survive restarts. If they are null, a single item is
        // built from the accessory's current OS version.
        if (steps.getFirmware().getItems() == null) {
            steps.getFirmware().setItems(new ConfigurationItem[]{new ConfigurationItem("firmware", accessory.getAccessoryDetails().getOsVersion(), null, null)});
        }

        // Nothing earlier in the chain sets software items, so a single item from the current
        // software version is set here. It is replaced below only if the whitelist lists required
        // software.
        if (steps.getSoftware().getItems() == null) {
            steps.getSoftware().setItems(new ConfigurationItem[]{new ConfigurationItem("software", accessory.getAccessoryDetails().getSoftwareVersion(), null, null)});
        }

        // Names come from the whitelist entry's versions. When the entry also lists required
        // software or firmware, those lists replace the default items built above.
        steps.getSoftware().setName(whitelistAccessory.getSoftwareVersion());
        if (whitelistAccessory.getRequiredSoftware() != null) {
            fillStepConfiguration(steps.getSoftware(), whitelistAccessory.getRequiredSoftware());
        }

        steps.getFirmware().setName(whitelistAccessory.getFirmwareVersion());
        if (whitelistAccessory.getRequiredFirmware() != null) {
            fillStepConfiguration(steps.getFirmware(), whitelistAccessory.getRequiredFirmware());
        }

        steps.getConfiguration().setName(whitelistAccessory.getConfigurationVersion());

        // The accessory's encryption details must be non-null here, because setEncryptionFlags
        // reads their states directly.
        setEncryptionFlags(steps.getEncryption(), accessory.getEncryptionDetails());

        // Sends the filled steps record; only success goes on to finalizeUpdate.
        accessoryOperations.processAccessoryRequest(accessory, steps,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory, result) -> finalizeUpdate(), (accessory, error) -> onOverallFailure(error)));
    }

    private void finalizeUpdate() {
        //need to reload the whitelist
        whitelistCache.clear(providerOptions.getMerchantIdentifier());

        // A reload success sets done and reports success. A reload failure goes to
        // onOverallFailure, with this merchant's cache already cleared.
        accessoryOperations.loadWhitelist(new GenericOperationSuccessFailureListener() {
            @Override
            public void onOperationSuccess(Object sender, Object data) {
                handleSuccess();
            }

            @Override
            public void onOperationFailure(Object sender, MposError reason) {
                handleFailure(reason);
            }

            public void handleFailure(MposError reason) {
                onOverallFailure(reason);
            }

            public void handleSuccess() {

                markNoUpdateAvailable();
            }
        });
    }

    /**
     * Setting done keeps any later CONNECTED event from restarting the chain. The requirement is
     * marked NO_UPDATE_AVAILABLE before the listener hears of success.
     */
    private void markNoUpdateAvailable() {
        done = true;
        accessory.getUpdateRequirement().setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE);
        onOverallSuccess();
    }

    /**
     * Maps each READY state to its flag, and any other state leaves that flag out. Example:
     * generic READY, PIN READY and SRED not READY gives {GENERIC, PIN}; with none READY the result
     * is an empty set, not null.
     */
    private void setEncryptionFlags(EncryptionState steps, final EncryptionDetails encryptionDetails) {
        EnumSet<EncryptionState.EncryptionFlag> flags = EnumSet.noneOf(EncryptionState.EncryptionFlag.class);
        if (encryptionDetails.getGenericState() == EncryptionDetailsState.READY) {
            flags.add(EncryptionState.EncryptionFlag.GENERIC);
        }

        if (encryptionDetails.getPinState() == EncryptionDetailsState.READY) {
            flags.add(EncryptionState.EncryptionFlag.PIN);
        }

        if (encryptionDetails.getSredState() == EncryptionDetailsState.READY) {
            flags.add(EncryptionState.EncryptionFlag.SRED);
        }

        steps.setFlags(flags);
    }

    /**
     * Builds one item per requirement, in list order, from its name, version, SHA-256 and
     * signature. A null signature stays null; otherwise it goes through the String constructor.
     * Two requirements give a two-element array that replaces any items set before.
     */
    private void fillStepConfiguration(UpdateStepConfiguration stepConfiguration, List<WhitelistAccessoryRequirement> requirements) {

        ConfigurationItem[] items = new ConfigurationItem[requirements.size()];
        int index = 0;

        for (WhitelistAccessoryRequirement requirement : requirements) {

            ConfigurationItem configurationItem = new ConfigurationItem(requirement.getName(), requirement.getVersion(),
                    requirement.getSha256(), requirement.getSignature() != null ? new String(requirement.getSignature()) : null);

            items[index++] = configurationItem;
        }

        stepConfiguration.setItems(items);
    }

    //----------------------------------------------------------------------------------------------
    // Success or failure

    protected void onOverallSuccess() {
        long stopTime = System.currentTimeMillis();
        String logMessage = "overallSuccess elapsed time=" + (stopTime - startTime);

        // Both end paths clear awaitingReboot, return the accessory to IDLE and unregister from
        // the bus before using the display. After that, no CONNECTED event can restart the chain.
        awaitingReboot = false;
        accessory.propagateAccessoryState(AccessoryState.IDLE);

        BusProvider.getInstance().unregister(this);

        // Either outcome of the idle screen reports success. The listener is read and cleared
        // first, so a second report finds null.
        accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(Accessory accessory) {

                AccessoryUpdateListener listener = updateListener;
                if (listener != null) {
                    updateListener = null;
                    listener.onAccessoryUpdateSuccess(AccessoryUpdateWorkflow.this.accessory);
                }
            }

            @Override
            public void failure(Accessory accessory, MposError reason) {
                //a failing idle screen still reports the update as successful
                AccessoryUpdateListener listener = updateListener;
                if (listener != null) {
                    updateListener = null;
                    listener.onAccessoryUpdateSuccess(AccessoryUpdateWorkflow.this.accessory);
                }
            }
        });

    }

    protected void onOverallFailure(final MposError reason) {
        long stopTime = System.currentTimeMillis();
        String logMessage = "overallFailure elapsed time=" + (stopTime - startTime);

        awaitingReboot = false;
        accessory.propagateAccessoryState(AccessoryState.IDLE);

        // done stays false on this path, so unregistering is what stops reconnect events from
        // restarting the chain.
        BusProvider.getInstance().unregister(this);

        accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(Accessory accessory) {

                notifyFailure(reason);
            }

            @Override
            public void failure(Accessory accessory, MposError error2) {

                // When the idle screen also fails, its error replaces the original reason. A
                // firmware failure followed by an idle-screen error reaches the listener as the
                // idle-screen error.
                notifyFailure(error2);
            }

        });
    }

    //----------------------------------------------------------------------------------------------
    // Workflow fragments

    @Override
    public void abort(WorkflowCallback listener) {
        // Aborting is refused. A non-null callback gets an INTERNAL_INCONSISTENCY failure while
        // the update keeps running, matching canBeAborted returning false.
        if (listener != null) {
            listener.failure(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "workflow can't be aborted"));
        }
    }

    @Override
    public boolean canBeAborted() {
        return false;
    }

    @Override
    public void abortAsResultOfAccessoryDisconnect() {

        String logMessage = "abortAsResultOfAccessoryDisconnect, awaitingReboot: " + awaitingReboot;
        // While awaitingReboot is true the disconnect is expected: the workflow stays registered
        // and waits for CONNECTED. Otherwise the run ends with an ACCESSORY_ERROR failure without
        // using the display, and done blocks any restart.
        if (!awaitingReboot) {
            //this update was terminated by disconnect
            done = true;
            accessory.propagateAccessoryState(AccessoryState.IDLE);
            BusProvider.getInstance().unregister(this);
            notifyFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected during update"));
        }
    }

    /**
     * Shared by the failure paths. Clearing the field before the call keeps the listener from
     * being told twice; for example, a disconnect abort after an overall failure finds null.
     */
    private void notifyFailure(MposError reason) {
        AccessoryUpdateListener listener = updateListener;
        if (listener != null) {
            updateListener = null;
            listener.onAccessoryUpdateFailure(accessory, reason);
        }
    }
}
