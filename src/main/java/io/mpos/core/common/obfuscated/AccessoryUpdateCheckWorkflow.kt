/*
 * Runs an update check for one payment accessory as a chain of asynchronous steps. It marks the
 * accessory UPDATING, loads the whitelist through the operator, and reads the accessory's system
 * configuration. It then matches the accessory against the whitelist and builds a
 * DefaultAccessoryUpdateRequirement from update status, encryption state and component versions.
 * When offline transaction processing is enabled, it also loads or reinitializes the offline
 * configuration before finishing. Results go through notifyUpdateCheckSuccess or
 * notifyUpdateCheckFailure, which set the accessory back to IDLE, report to the listener given to
 * start, and then drop that listener; the error and isEncounteredError fields carry a
 * configuration-read failure forward to the final step.
 */
package io.mpos.core.common.obfuscated

import bolts.Task

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryState
import io.mpos.accessories.AccessoryUpdateRequirementComponent
import io.mpos.accessories.AccessoryUpdateRequirementStatus
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logInfo
import io.mpos.provider.listener.AccessoryUpdateListener
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement
import io.mpos.shared.accessories.EncryptionDetails
import io.mpos.shared.accessories.EncryptionDetailsState
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.WhitelistAccessory
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.provider.configuration.OfflineConfiguration
import io.mpos.shared.provider.configuration.OnlineConfiguration
import io.mpos.shared.storage.LegacyOfflineStorageManager
import io.mpos.shared.util.Pair
import io.mpos.shared.workflows.accessory.ConfigurationItem

import java.util.EnumSet
import java.util.concurrent.Callable

/**
 * Built by AccessoryUpdateCheckWorkflowFactory, which supplies the operator and accessory per call
 * while the other dependencies are injected. It cannot be aborted, but an accessory disconnect is
 * reported as a failure.
 */
open class AccessoryUpdateCheckWorkflow @AssistedInject constructor(
        @Assisted private val operator: AccessoryOperations?,
        private val storageManager: LegacyOfflineStorageManager?,
        val onlineConfiguration: OnlineConfiguration?,
        val offlineConfiguration: OfflineConfiguration,
        private val configurationSource: OfflineConfigurationInitializer?,
        @Assisted val accessory: AbstractPaymentAccessory,
        processingWorkflowFactory: ProcessingWorkflowFactory?,
        profiler: Profiler,
        val paymentTextDisplayerHelper: PaymentDisplayModule) : WorkflowBase(processingWorkflowFactory, profiler), AbortableWorkflow {

    /**
     * Never reassigned in this class, so start runs the check on a Bolts background thread; if it
     * were false, Task.call would run it on the calling thread instead.
     */
    private var runInBackground = true
    private var updateListener: AccessoryUpdateListener? = null
    /**
     * Set only in the else branch of evaluateUpdateStatus, when the update status is neither OK
     * nor INVALID. completeUpdateCheck reports failure only when both this flag and error are set.
     */
    protected var isEncounteredError = false
        private set
    /**
     * Holds the failure from reading the accessory's system configuration; the check continues
     * even after that read fails.
     */
    protected var error: MposError? = null

    /**
     * Stores the listener and schedules runUpdateCheck. The continuation only handles a faulted or
     * cancelled task, since the later steps report through callbacks rather than through the task
     * result.
     */
    fun start(updateListener: AccessoryUpdateListener?) {
        this.updateListener = updateListener
        val task = Callable { runUpdateCheckInBackground(this) }
        val backgroundTask = if (runInBackground) Task.callInBackground(task) else Task.call(task)
        backgroundTask.continueWith { handleBackgroundResult(this, it) }
    }

    /**
     * First step of the chain; subclasses may override it. The state stays UPDATING until one of
     * the notify methods resets it to IDLE.
     */
    protected open fun runUpdateCheck() {
        accessory.propagateAccessoryState(AccessoryState.UPDATING)
        fetchWhitelist()
    }

    /**
     * With a null operator the whitelist is not requested, and no further step of the chain runs.
     */
    private fun fetchWhitelist() {
        operator?.loadWhitelist(object : GenericOperationSuccessFailureListener<AccessoryOperations, Set<WhitelistAccessory>> {
            override fun onOperationSuccess(operator: AccessoryOperations, data: Set<WhitelistAccessory>) {
                onWhitelistSuccess(operator, data)
            }

            override fun onOperationFailure(operator: AccessoryOperations, error: MposError) {
                onWhitelistError(operator, error)
            }
        })
    }

    private fun onWhitelistSuccess(operator: AccessoryOperations, whitelist: Set<WhitelistAccessory>) {
        // The whitelist is stored on the online configuration so that checkUpdateRequirements can
        // match the accessory against it later.
        onlineConfiguration?.whitelistAccessories = whitelist
        loadSystemConfiguration()
    }

    /**
     * A whitelist load failure ends the check at once, before the accessory's configuration is
     * read.
     */
    private fun onWhitelistError(operator: AccessoryOperations, error: MposError) {
        notifyUpdateCheckFailure(error)
    }


    /**
     * Both outcomes continue to checkUpdateRequirements. A failure is kept in error instead of
     * ending the check, so it can only surface later through completeUpdateCheck.
     */
    protected fun loadSystemConfiguration() {
        accessory.systemModule.getConfiguration(object : SystemGetConfigurationListener {
            override fun success(accessory: Accessory, configurationItems: Set<ConfigurationItem>) {
                // The qualified this is needed because the callback's own parameter is also named
                // accessory.
                this@AccessoryUpdateCheckWorkflow.accessory.setCurrentConfiguration(configurationItems)
                checkUpdateRequirements()
            }

            override fun failure(accessory: Accessory, error: MposError) {
                this@AccessoryUpdateCheckWorkflow.error = error
                checkUpdateRequirements()
            }
        })
    }

    /**
     * Requires onlineConfiguration to be set. A non-null second in the lookup pair means the
     * accessory is not whitelisted: the prompt is shown, and the check fails with that lookup
     * error whether the prompt succeeds or fails.
     */
    protected open fun checkUpdateRequirements() {
        val onlineConfig = this.onlineConfiguration ?: throw IllegalArgumentException("Required value was null.")
        val update = onlineConfig.getWhitelistAccessoryForAccessory(accessory)
        if (update.second != null) {
            accessory.let {
                paymentTextDisplayerHelper.showPrompt(accessory, genericOperationSuccessFailureListener({ updateAccessory, prompt -> onWhitelistPromptFailure(this, update, updateAccessory, prompt)},
                        { updateAccessory, error -> onWhitelistErrorFailure(this, update, updateAccessory, error)}), LocalizationPrompt.ACCESSORY_NOT_WHITELISTED)
            }
            return
        }
        // Uses only the first matched entry, and relies on the set holding at least one entry
        // whenever second is null.
        val whitelistAccessory = update.first.iterator().next()
        getProfiler().setAccessoryIdentifier(whitelistAccessory.getIdentifier())
        // Starts as NO_UPDATE_AVAILABLE with no components; the evaluate methods below can only
        // raise the status and add components.
        val requirement = DefaultAccessoryUpdateRequirement(AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE, EnumSet.noneOf(AccessoryUpdateRequirementComponent::class.java))
        // When the local setting disables update checks, the match is reported with this empty
        // requirement. Every evaluation and offline configuration step is skipped.
        if (!DefaultProvider.getProviderLocalConfiguration().isAccessoryUpdatedCheckEnabled) {
            notifyUpdateCheckSuccess(whitelistAccessory, requirement)
            return
        }
        evaluateUpdateStatus(requirement, whitelistAccessory)
        if (onlineConfig.processingOptionsContainer.isFeatureEnabled(ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING)) {
            logInfo(TAG, "offline transactions are enabled. evaluating offline configuration")
            evaluateOfflineConfiguration(requirement, whitelistAccessory)
        } else {
            logInfo(TAG, "offline transactions are not enabled. completing update check")
            completeUpdateCheck(requirement, whitelistAccessory)
        }
    }

    /**
     * Maps the server's update status. OK keeps "no update", INVALID marks the update required
     * with the components the accessory itself reports, and any other status compares versions.
     * Example: INVALID with componentsToUpdate holding FIRMWARE gives
     * UPDATE_AVAILABLE_AND_REQUIRED with FIRMWARE, plus SECURITY if evaluateEncryption adds it.
     */
    protected fun evaluateUpdateStatus(updateRequirement: DefaultAccessoryUpdateRequirement, whitelistAccessory: WhitelistAccessory) {
        when (whitelistAccessory.updateStatus) {
            WhitelistAccessory.UpdateStatus.OK -> {
                updateRequirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE)
                evaluateEncryption(updateRequirement, whitelistAccessory)
            }
            WhitelistAccessory.UpdateStatus.INVALID -> {
                val message = "response from server indicated that we have to update - device says to update the following components: " + accessory.componentsToUpdate
                updateRequirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
                for (component in accessory.componentsToUpdate) {
                    updateRequirement.addRequiredComponent(component)
                }
                evaluateEncryption(updateRequirement, whitelistAccessory)
            }
            else -> {
                // In this branch a stored configuration-read error skips both evaluations, and
                // later makes completeUpdateCheck report failure.
                isEncounteredError = true
                if (error != null) {
                    return
                }
                evaluateComponentUpdates(updateRequirement, whitelistAccessory)
                evaluateEncryption(updateRequirement, whitelistAccessory)
            }
        }
    }

    /**
     * Does nothing when the accessory reports key updates as NOT_AVAILABLE. A server status of OK
     * defers to the per-key check, INVALID requires SECURITY, and any other status adds nothing.
     */
    private fun evaluateEncryption(requirement: DefaultAccessoryUpdateRequirement, whitelistAccessory: WhitelistAccessory) {
        val encryptionDetails = accessory.encryptionDetails
        if (encryptionDetails.keyUpdates === EncryptionDetailsState.NOT_AVAILABLE) {
            return
        }
        val message = ("encryption details generic=" + encryptionDetails.genericState
                + " sred=" + encryptionDetails.sredState + " pin=" + encryptionDetails.pinState)
        when (whitelistAccessory.encryptionStatus) {
            WhitelistAccessory.EncryptionStatus.OK -> evaluateRequiredEncryption(requirement, whitelistAccessory, encryptionDetails)
            WhitelistAccessory.EncryptionStatus.INVALID -> {
                requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
                requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
            }
            else -> {}
        }
    }

    /**
     * SRED, PIN and GENERIC are each checked alike. A key state that is neither NOT_AVAILABLE nor
     * READY, together with the server listing that key as required, adds SECURITY and marks the
     * update required. Example: a PIN state that is not READY with required set {PIN} adds
     * SECURITY, but the same state with required set {SRED} adds nothing.
     */
    private fun evaluateRequiredEncryption(requirement: DefaultAccessoryUpdateRequirement, whitelistAccessory: WhitelistAccessory,
                                           details: EncryptionDetails) {
        val requiredEncryption = whitelistAccessory.requiredEncryption
        val message = "Required encryption from server=" + requiredEncryption
        if (details.sredState !== EncryptionDetailsState.NOT_AVAILABLE
                && details.sredState !== EncryptionDetailsState.READY) {
            if (requiredEncryption.contains(WhitelistAccessory.RequiredEncryption.SRED)) {
                requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
                requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
            }
        }
        if (details.pinState !== EncryptionDetailsState.NOT_AVAILABLE
                && details.pinState !== EncryptionDetailsState.READY) {
            if (requiredEncryption.contains(WhitelistAccessory.RequiredEncryption.PIN)) {
                requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
                requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
            }
        }
        if (details.genericState !== EncryptionDetailsState.NOT_AVAILABLE
                && details.genericState !== EncryptionDetailsState.READY) {
            if (requiredEncryption.contains(WhitelistAccessory.RequiredEncryption.GENERIC)) {
                requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
                requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
            }
        }
    }

    /**
     * The checks add up. An outdated firmware also brings in SOFTWARE and CONFIGURATION, and an
     * outdated software brings in CONFIGURATION. Example: outdated firmware plus outdated
     * configuration yields FIRMWARE, SOFTWARE and CONFIGURATION.
     */
    private fun evaluateComponentUpdates(requirement: DefaultAccessoryUpdateRequirement, whitelistAccessory: WhitelistAccessory) {
        if (accessory.firmwareUpdateRequired(whitelistAccessory)) {
            requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.FIRMWARE)
            requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SOFTWARE)
            requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION)
            requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
        }
        if (accessory.softwareUpdateRequired(whitelistAccessory)) {
            requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SOFTWARE)
            requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION)
            requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
        }
        if (accessory.configurationUpdateRequired(whitelistAccessory)) {
            requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION)
            requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
        }
    }

    /**
     * An unconfigured offline configuration is first loaded from storage. A configured one is
     * reinitialized only when an update is required; otherwise the check completes directly.
     */
    private fun evaluateOfflineConfiguration(requirement: DefaultAccessoryUpdateRequirement, whitelistAccessory: WhitelistAccessory) {
        if (!offlineConfiguration.isConfigured) {
            downloadOfflineConfiguration(requirement, whitelistAccessory)
            return
        }
        if (requirement.getUpdateRequirementStatus() === AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE) {
            completeUpdateCheck(requirement, whitelistAccessory)
            return
        }
        reloadOfflineConfiguration(requirement, whitelistAccessory)
    }

    /**
     * Without a storage manager the check completes without offline data. After a stored
     * configuration loads, the same NO_UPDATE_AVAILABLE test chooses between completing and
     * reinitializing, while a load failure goes straight to reinitializing.
     */
    private fun downloadOfflineConfiguration(requirement: DefaultAccessoryUpdateRequirement, whitelistAccessory: WhitelistAccessory) {
        val storageManager = this.storageManager
        if (storageManager == null) {
            logInfo(TAG, "Storage unavailable. Not downloading/updating offline config")
            completeUpdateCheck(requirement, whitelistAccessory)
            return
        }
        storageManager.getConfigurationStorage().loadConfiguration(object : ResultCallback<Configuration> {
            override fun onSuccess(config: Configuration) {
                offlineConfiguration.setWith(config)
                if (requirement.updateRequirementStatus === AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE) {
                    completeUpdateCheckFor(this@AccessoryUpdateCheckWorkflow, requirement, whitelistAccessory)
                } else {
                    reloadOfflineConfigurationFor(this@AccessoryUpdateCheckWorkflow, requirement, whitelistAccessory)
                }
            }

            override fun onFailure(error: MposError) {
                reloadOfflineConfigurationFor(this@AccessoryUpdateCheckWorkflow, requirement, whitelistAccessory)
            }
        })
    }

    /**
     * Requires configurationSource to be non-null, or the !! throws. The check completes whether
     * initialization succeeds or fails, so its result does not change the outcome.
     */
    private fun reloadOfflineConfiguration(requirement: DefaultAccessoryUpdateRequirement, whitelistAccessory: WhitelistAccessory) {
        configurationSource!!.initialize(object : ResultCallback<Configuration> {
            override fun onSuccess(result: Configuration) {
                completeUpdateCheckFor(this@AccessoryUpdateCheckWorkflow, requirement, whitelistAccessory)
            }

            override fun onFailure(error: MposError) {
                completeUpdateCheckFor(this@AccessoryUpdateCheckWorkflow, requirement, whitelistAccessory)
            }
        })
    }

    /**
     * Failure needs both the flag and a stored error. A configuration-read error alone, after an
     * OK or INVALID status, still ends in success.
     */
    private fun completeUpdateCheck(requirement: DefaultAccessoryUpdateRequirement, whitelistAccessory: WhitelistAccessory) {
        if (isEncounteredError && error != null) {
            notifyUpdateCheckFailure(error)
            return
        }
        val message = "update requirements=$requirement"
        notifyUpdateCheckSuccess(whitelistAccessory, requirement)
    }

    /**
     * Stores the match and the requirement on the accessory before setting IDLE and notifying.
     * Because updateListener is cleared afterwards, a later notify call reports to no one.
     */
    protected fun notifyUpdateCheckSuccess(whitelistAccessory: WhitelistAccessory, requirement: DefaultAccessoryUpdateRequirement?) {
        getProfiler().setAccessoryIdentifier(whitelistAccessory.getIdentifier())
        accessory.setWhitelistAccessory(whitelistAccessory)
        accessory.setUpdateRequirement(requirement)
        accessory.propagateAccessoryState(AccessoryState.IDLE)
        updateListener?.onAccessoryCheckUpdateSuccess(accessory, requirement)
        updateListener = null
    }

    protected fun notifyUpdateCheckFailure(error: MposError?) {
        accessory.propagateAccessoryState(AccessoryState.IDLE)
        updateListener?.onAccessoryCheckUpdateFailure(accessory, error)
        updateListener = null
    }

    /**
     * Reports an INTERNAL_INCONSISTENCY failure to a non-null listener; canBeAborted returns false
     * to match.
     */
    override fun abort(listener: WorkflowCallback?) {
        listener?.failure(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "workflow can't be aborted"))
    }

    override fun canBeAborted() = false

    /**
     * Goes through the normal failure path, so the accessory returns to IDLE and the listener is
     * told of the disconnect.
     */
    override fun abortAsResultOfAccessoryDisconnect() {
        notifyUpdateCheckFailure(DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected during update check"))
    }

    companion object {
        private const val TAG = "AccessoryUpdateCheckWorkflow"

        /**
         * Rethrows after catching, so the exception faults the Bolts task and reaches
         * handleBackgroundResult.
         */
        private fun runUpdateCheckInBackground(workflow: AccessoryUpdateCheckWorkflow) {
            try {
                workflow.runUpdateCheck()
            } catch (t: Throwable) {
                val message = "Unexpected exception during start: $t"
                throw t
            }
        }

        /**
         * A faulted or cancelled task is wrapped in DefaultMposError and reported. A successful
         * task needs nothing here, because results come through the callbacks.
         */
        private fun handleBackgroundResult(workflow: AccessoryUpdateCheckWorkflow, task: Task<Unit>) {
            if (task.isCancelled || task.isFaulted) {
                workflow.notifyUpdateCheckFailure(DefaultMposError(task.error))
            }
        }

        /**
         * Both outcomes of the prompt report the lookup error held in update.second, not the
         * prompt's own result.
         */
        private fun onWhitelistPromptFailure(workflow: AccessoryUpdateCheckWorkflow, update: Pair<MutableSet<WhitelistAccessory?>?, MposError?>, stateAccessory: Accessory, prompt: LocalizationPrompt) {
            workflow.notifyUpdateCheckFailure(update.second)
        }

        private fun onWhitelistErrorFailure(workflow: AccessoryUpdateCheckWorkflow, update: Pair<MutableSet<WhitelistAccessory?>?, MposError?>, stateAccessory: Accessory, error: MposError?) {
            workflow.notifyUpdateCheckFailure(update.second)
        }

        private fun completeUpdateCheckFor(workflow: AccessoryUpdateCheckWorkflow, requirement: DefaultAccessoryUpdateRequirement, whitelistAccessory: WhitelistAccessory) {
            workflow.completeUpdateCheck(requirement, whitelistAccessory)
        }

        private fun reloadOfflineConfigurationFor(workflow: AccessoryUpdateCheckWorkflow, requirement: DefaultAccessoryUpdateRequirement, whitelistAccessory: WhitelistAccessory) {
            workflow.reloadOfflineConfiguration(requirement, whitelistAccessory)
        }
    }

}
