/*
 * Runs an accessory update check as a chain of asynchronous callbacks. checkUpdate starts
 * beginUpdateCheck on a Bolts task, the whitelist download leads into the accessory's own
 * configuration read, and both outcomes of that read lead to evaluateAccessoryUpdate. Evaluation
 * fills one DefaultAccessoryUpdateRequirement from the server's update and encryption statuses and
 * from the accessory's component checks. It may then load offline configuration before completing.
 * Two fields carry state across callbacks, updateError and isStatusFallbackReached, and failure is
 * reported from completion only when both are set. Outcomes reach the caller through
 * notifyUpdateSuccess or notifyUpdateFailure, which both reset the accessory to IDLE.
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
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory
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
import io.mpos.shared.util.SuccessFailureListener
import io.mpos.shared.workflows.accessory.ConfigurationItem

import java.util.EnumSet
import java.util.concurrent.Callable

/**
 * Class which does check updates regarding the current accessory.
 *
 *
 * First fetch the accessory configuration from server,
 * than connect to the accessory itself to fetch the additional data required.
 * Depending on these data, determine if the accessory needs update.
 * Server data indicates if the software or the firmware is outdated.
 *
 * The logic is that if we have one of the following states:
 * - the accessory is not in listed in the whitelisted accessories - we have to fail since we can't process transactions on it.
 * - if the accessory is in whitelisted devices we inspect depending on the module type (provided by response).
 * if we receive statuses different to OK/INVALID we fallback on configuration check.
 * Here we check the firmware, software and configuration of the accessory against the server data.
 *
 * If offline payments are enabled for merchant we also load the offline configuration in this step.
 */
open class AccessoryUpdateCheckWorkflow @AssistedInject constructor(@Assisted private val updateOperation: AbstractMockProvider?,
                                   private val offlineStorage: LegacyOfflineStorageManager?,
                                   val onlineConfiguration: OnlineConfiguration?,
                                   val offlineConfiguration: OfflineConfiguration,
                                   private val offlineConfigurationLoader: OfflineConfigurationLoader2?,
                                   @Assisted val paymentAccessory: AbstractPaymentAccessory,
                                   factory: PaymentWorkflowFactory?,
                                   profiler: Profiler,
                                   val whitelistHandler: CompletionNotifier) :
        AbstractFragmentWorkflow(factory, profiler), Abortable2 {

    /**
     * Decides in checkUpdate whether the task runs through Task.callInBackground or synchronously
     * on the calling thread through Task.call.
     */
    private var runInBackground = true
    /**
     * Held only until the first success or failure notification, which sets it back to null so
     * that later notifications skip the callback.
     */
    private var updateListener: AccessoryUpdateListener? = null
    /**
     * Set only when the server update status is neither OK nor INVALID; together with updateError
     * it turns completeUpdateCheck into a failure.
     */
    protected var isStatusFallbackReached: Boolean = false
        private set

    /**
     * Recorded when reading the accessory's configuration fails; the workflow still goes on to
     * evaluation, and this error causes a failure only on the fallback path.
     */
    protected var updateError: MposError? = null

    /**
     * Stores the listener before starting so the asynchronous callbacks can report to it; anything
     * thrown while starting leaves the task faulted, and the continuation turns that into
     * notifyUpdateFailure.
     */
    fun checkUpdate(listener: AccessoryUpdateListener?) {
        updateListener = listener

        val taskCallable = Callable<Unit> { runStartSafely(this@AccessoryUpdateCheckWorkflow) }
        (if (runInBackground) Task.callInBackground(taskCallable) else Task.call(taskCallable))
                .continueWith { task -> handleTaskResult(this, task) }
    }

    /**
     * Marks the accessory UPDATING first; notifyUpdateSuccess and notifyUpdateFailure both return
     * it to IDLE.
     */
    protected open fun beginUpdateCheck() {
        paymentAccessory.propagateAccessoryState(AccessoryState.UPDATING)

        fetchWhitelistAccessories()
    }

    companion object {
        /**
         * Rethrows whatever beginUpdateCheck throws so the Bolts task ends faulted and
         * handleTaskResult can report it.
         */
        private fun runStartSafely(workflow: AccessoryUpdateCheckWorkflow) {
            try {
                workflow.beginUpdateCheck()
            } catch (error: Throwable) {
                val message = "Unexpected exception during start: $error"
                throw error
            }
        }

        /**
         * A task that completed normally needs nothing here, because the callback chain reports
         * its own outcome; a cancelled or faulted task is wrapped in a DefaultMposError built from
         * task.error.
         */
        private fun handleTaskResult(workflow: AccessoryUpdateCheckWorkflow, task: Task<*>) {
            if (task.isCancelled || task.isFaulted) {
                workflow.notifyUpdateFailure(DefaultMposError(task.error))
            }
        }

        /**
         * Both whitelist callbacks ignore their own arguments and fail with the pair's second
         * value cast to MposError, so that value must be an MposError or the cast throws
         * ClassCastException.
         */
        private fun failOnWhitelistPrompt(workflow: AccessoryUpdateCheckWorkflow, pair: Pair<*, *>, accessory: Accessory, prompt: LocalizationPrompt) {
            workflow.notifyUpdateFailure(pair.second as MposError)
        }

        private fun failOnWhitelistError(workflow: AccessoryUpdateCheckWorkflow, pair: Pair<*, *>, accessory: Accessory, error: MposError) {
            workflow.notifyUpdateFailure(pair.second as MposError)
        }
    }

    /**
     * On success the whitelist is stored in onlineConfiguration before the configuration read
     * starts, because evaluateAccessoryUpdate looks the accessory up there.
     */
    private fun fetchWhitelistAccessories() {
        updateOperation?.loadWhitelistAccessories(object : GenericOperationSuccessFailureListener<AbstractMockProvider, Set<WhitelistAccessory>> {
            override fun onOperationFailure(operator: AbstractMockProvider, error: MposError) {
                notifyUpdateFailure(error)
            }

            override fun onOperationSuccess(operator: AbstractMockProvider, data: Set<WhitelistAccessory>) {
                onlineConfiguration?.setWhitelistAccessories(data)

                this@AccessoryUpdateCheckWorkflow.loadAccessoryConfiguration()
            }
        })
    }

    /**
     * Both callbacks continue to evaluateAccessoryUpdate; a failed read does not stop the check by
     * itself but is kept in updateError for the fallback decision.
     */
    protected fun loadAccessoryConfiguration() {
        this.paymentAccessory.systemModule.getConfiguration(object : SystemGetConfigurationListener {
            override fun success(accessory: Accessory, configuration: Set<ConfigurationItem>) {
                paymentAccessory.setCurrentConfiguration(configuration)

                this@AccessoryUpdateCheckWorkflow.evaluateAccessoryUpdate()
            }

            override fun failure(accessory: Accessory, error: MposError) {
                updateError = error

                this@AccessoryUpdateCheckWorkflow.evaluateAccessoryUpdate()
            }
        })
    }

    /**
     * Throws IllegalArgumentException when onlineConfiguration is null. The whitelist lookup
     * returns a pair: a non-null second value shows a not-whitelisted prompt and then fails,
     * otherwise the first value supplies the matching whitelist entry.
     */
    protected open fun evaluateAccessoryUpdate() {
        val configuration = onlineConfiguration ?: throw IllegalArgumentException("Required value was null.")

        val whitelistAccessoryForAccessory = configuration.getWhitelistAccessoryForAccessory(this.paymentAccessory)
        if (whitelistAccessoryForAccessory.second != null) {
            whitelistHandler.displayPrompt(this.paymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener({ accessory, prompt ->
                failOnWhitelistPrompt(this, whitelistAccessoryForAccessory, accessory, prompt)
            }, { accessory, error ->
                failOnWhitelistError(this@AccessoryUpdateCheckWorkflow, whitelistAccessoryForAccessory, accessory, error)
            }), LocalizationPrompt.ACCESSORY_NOT_WHITELISTED)

            return
        } else {
            // Takes the first element only, so the set must be non-empty whenever second is null,
            // or next() throws NoSuchElementException.
            val accessory = whitelistAccessoryForAccessory.first.iterator().next()
            profiler.setAccessoryIdentifier(accessory.identifier)

            // Starts as no update with an empty component set; the checks below only add
            // components or raise the status to UPDATE_AVAILABLE_AND_REQUIRED, never lower it.
            val requirement = DefaultAccessoryUpdateRequirement(AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE, EnumSet.noneOf(AccessoryUpdateRequirementComponent::class.java))
            // When the local provider configuration disables the check, the whitelist entry is
            // accepted with this empty requirement and no status, encryption or offline step runs.
            if (!DefaultProvider.getProviderLocalConfiguration().isAccessoryUpdatedCheckEnabled) {
                //short-circuiting so that we can disable all update stuff
                notifyUpdateSuccess(accessory, requirement)
                return
            }


            // Must run before the offline step, because checkOfflineConfiguration and
            // downloadOfflineConfiguration branch on the status it sets.
            evaluateUpdateStatus(requirement, accessory)

            if (configuration.processingOptionsContainer.isFeatureEnabled(ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING)) {
                logInfo("AccessoryUpdateCheckWorkflow", "offline transactions are enabled. evaluating offline configuration")
                //offline stuff
                checkOfflineConfiguration(requirement, accessory)
            } else {
                logInfo("AccessoryUpdateCheckWorkflow", "offline transactions are not enabled. completing update check")
                //return the requirements
                completeUpdateCheck(requirement, accessory)
            }
        }
    }

    /**
     * Example: status INVALID with the accessory listing FIRMWARE gives
     * UPDATE_AVAILABLE_AND_REQUIRED plus FIRMWARE, then encryption is checked. OK and INVALID
     * ignore updateError, so a failed configuration read alone does not fail the check in those
     * cases.
     */
    protected fun evaluateUpdateStatus(requirement: DefaultAccessoryUpdateRequirement, accessory: WhitelistAccessory) {
        when (accessory.updateStatus) {
            WhitelistAccessory.UpdateStatus.OK -> {
                requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE)
                checkEncryptionStatus(requirement, accessory)
            }
            WhitelistAccessory.UpdateStatus.INVALID -> {
                val message = "response from server indicated that we have to update - device says to update the following components: " + paymentAccessory.componentsToUpdate
                requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)

                this.paymentAccessory.componentsToUpdate.forEach { component -> requirement.addRequiredComponent(component) }

                checkEncryptionStatus(requirement, accessory)
            }
            else -> {
                // Any other server status falls back to comparing the accessory against the
                // whitelist entry, which needs the configuration read to have succeeded.
                this.isStatusFallbackReached = true

                // Leaves the requirement untouched; completeUpdateCheck later sees the flag
                // together with the error and reports updateError as the failure.
                if (updateError != null) {
                    //we fail here hard since we were unable to get the hardware information from the accessory
                    return
                }

                checkComponentUpdates(requirement, accessory)

                checkEncryptionStatus(requirement, accessory)
            }
        }
    }

    /**
     * Does nothing when key updates are NOT_AVAILABLE, even if the server reports INVALID. With
     * server status OK the per-type states decide, and INVALID adds SECURITY and marks the update
     * required.
     */
    private fun checkEncryptionStatus(requirement: DefaultAccessoryUpdateRequirement, accessory: WhitelistAccessory) {
        val encryptionDetails = paymentAccessory.encryptionDetails
        if (encryptionDetails.keyUpdates == EncryptionDetailsState.NOT_AVAILABLE) {
            return
        }
        val debugInfo = StringBuilder()
        debugInfo.append("encryption details ")
                .append("generic=").append(encryptionDetails.genericState)
                .append(" ")
                .append("sred=").append(encryptionDetails.sredState)
                .append(" ")
                .append("pin=").append(encryptionDetails.pinState)
                .toString()
        when (accessory.encryptionStatus) {
            WhitelistAccessory.EncryptionStatus.OK -> {
                checkRequiredEncryption(requirement, accessory, encryptionDetails)
            }
            WhitelistAccessory.EncryptionStatus.INVALID -> {
                requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
                requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
            }
            WhitelistAccessory.EncryptionStatus.UNKNOWN -> {
                //do nothing here
            }
        }
    }

    /**
     * SRED, PIN and generic are each checked the same way. Example: with only PIN required, a
     * pinState other than READY or NOT_AVAILABLE yields SECURITY and
     * UPDATE_AVAILABLE_AND_REQUIRED, while a READY pinState leaves the requirement as it was.
     */
    private fun checkRequiredEncryption(requirement: DefaultAccessoryUpdateRequirement,
                                        accessory: WhitelistAccessory,
                                        encryptionDetails: EncryptionDetails) {
        val requiredEncryption = accessory.requiredEncryption
        val debugInfo = StringBuilder()
        debugInfo.append("Required encryption from server=")
                .append(requiredEncryption)
                .toString()

        if (encryptionDetails.sredState != EncryptionDetailsState.NOT_AVAILABLE &&
                encryptionDetails.sredState != EncryptionDetailsState.READY) {
            if (requiredEncryption.contains(WhitelistAccessory.RequiredEncryption.SRED)) {
                requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
                requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
            }
        }
        if (encryptionDetails.pinState != EncryptionDetailsState.NOT_AVAILABLE &&
                encryptionDetails.pinState != EncryptionDetailsState.READY) {
            if (requiredEncryption.contains(WhitelistAccessory.RequiredEncryption.PIN)) {
                requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
                requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
            }
        }
        if (encryptionDetails.genericState != EncryptionDetailsState.NOT_AVAILABLE &&
                encryptionDetails.genericState != EncryptionDetailsState.READY) {
            if (requiredEncryption.contains(WhitelistAccessory.RequiredEncryption.GENERIC)) {
                requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
                requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
            }
        }
    }

    /**
     * Outdated firmware implies software and configuration too, and outdated software implies
     * configuration. Example: current firmware with outdated software adds SOFTWARE and
     * CONFIGURATION, and outdated firmware adds all three.
     */
    private fun checkComponentUpdates(requirement: DefaultAccessoryUpdateRequirement,
                                      accessory: WhitelistAccessory) {
        if (paymentAccessory.firmwareUpdateRequired(accessory)) {
            requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.FIRMWARE)
            requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SOFTWARE)
            requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION)

            requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
        }

        if (paymentAccessory.softwareUpdateRequired(accessory)) {
            requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SOFTWARE)
            requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION)

            requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
        }

        if (paymentAccessory.configurationUpdateRequired(accessory)) {
            requirement.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION)

            requirement.setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED)
        }
    }

    /**
     * If offline configuration is not yet configured, it goes to storage first. If it is
     * configured and no update is needed, the check completes at once. If it is configured while
     * an update is needed, it is fetched again through the loader.
     */
    private fun checkOfflineConfiguration(requirement: DefaultAccessoryUpdateRequirement,
                                          accessory: WhitelistAccessory) {
        if (!this.offlineConfiguration.isConfigured) {
            downloadOfflineConfiguration(requirement, accessory)
        } else {
            if (requirement.updateRequirementStatus == AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE) {
                completeUpdateCheck(requirement, accessory)
            } else {
                reloadOfflineConfiguration(requirement, accessory)
            }
        }
    }

    /**
     * Without offline storage the check completes with no offline data.
     */
    private fun downloadOfflineConfiguration(requirement: DefaultAccessoryUpdateRequirement,
                                             accessory: WhitelistAccessory) {
        if (this.offlineStorage == null) {
            logInfo("AccessoryUpdateCheckWorkflow", "Storage unavailable. Not downloading/updating offline config")
            completeUpdateCheck(requirement, accessory)
        } else {
            this.offlineStorage.configurationStorage.loadConfiguration(object : SuccessFailureListener<Configuration> {
                override fun onSuccess(configuration: Configuration) {
                    // Copied into offlineConfiguration before the decision below, so the stored
                    // data is in place even when a reload follows.
                    offlineConfiguration.setWith(configuration)

                    // Example: stored data with accepted currencies and no required update
                    // completes the check; missing merchant details, an empty currency list or any
                    // required update triggers a reload.
                    if (configuration.merchantDetails?.acceptedCurrencies?.isNotEmpty() == true &&
                            requirement.updateRequirementStatus == AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE) {
                        //all ok
                        completeUpdateCheck(requirement, accessory)
                    } else {
                        // need to download offline configuration since some critical data are missing
                        // however we still continue regardless the result
                        reloadOfflineConfiguration(requirement, accessory)
                    }
                }

                // A storage read failure also falls back to the loader instead of failing the
                // check.
                override fun onFailure(error: MposError) {
                    reloadOfflineConfiguration(requirement, accessory)
                }
            })
        }
    }

    /**
     * Requires offlineConfigurationLoader to be present, or the !! throws NullPointerException.
     * The load result does not change the outcome, because success and failure both complete with
     * the same requirement.
     */
    private fun reloadOfflineConfiguration(requirement: DefaultAccessoryUpdateRequirement,
                                           accessory: WhitelistAccessory) {
        offlineConfigurationLoader!!.loadConfiguration(object : SuccessFailureListener<Configuration> {
            override fun onSuccess(configuration: Configuration) {
                completeUpdateCheck(requirement, accessory)
            }

            override fun onFailure(error: MposError) {
                completeUpdateCheck(requirement, accessory)
            }
        })
    }

    /**
     * Fails only when the fallback path ran and the configuration read had failed; otherwise the
     * requirement built so far is reported as success.
     */
    private fun completeUpdateCheck(requirement: DefaultAccessoryUpdateRequirement,
                                    accessory: WhitelistAccessory) {
        val error = updateError
        if (isStatusFallbackReached && error != null) {
            notifyUpdateFailure(error)
        } else {
            val result = "update requirements=$requirement"

            notifyUpdateSuccess(accessory, requirement)
        }
    }

    /**
     * Stores the whitelist entry and the requirement on the accessory and sets it IDLE before
     * calling the listener, so the listener sees the updated accessory.
     */
    protected fun notifyUpdateSuccess(accessory: WhitelistAccessory, requirement: DefaultAccessoryUpdateRequirement?) {
        profiler.setAccessoryIdentifier(accessory.identifier)

        this.paymentAccessory.setWhitelistAccessory(accessory)
        this.paymentAccessory.setUpdateRequirement(requirement)

        this.paymentAccessory.propagateAccessoryState(AccessoryState.IDLE)

        if (updateListener != null) {
            updateListener?.onAccessoryCheckUpdateSuccess(this.paymentAccessory, requirement)
        }

        // Cleared so that a second notification, such as a disconnect after completion, only
        // resets the accessory state.
        updateListener = null
    }

    /**
     * Follows the same single-delivery rule as notifyUpdateSuccess: the accessory returns to IDLE
     * every time, but the listener hears only the first outcome.
     */
    protected fun notifyUpdateFailure(error: MposError?) {
        this.paymentAccessory.propagateAccessoryState(AccessoryState.IDLE)

        if (updateListener != null) {
            updateListener?.onAccessoryCheckUpdateFailure(this.paymentAccessory, error)
        }

        updateListener = null
    }

    /**
     * Refuses to abort: the listener, if any, receives an INTERNAL_INCONSISTENCY error and the
     * running check is left untouched.
     */
    override fun abort(listener: ResultListener?) {
        listener?.failure(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "workflow can't be aborted"))
    }

    override fun canBeAborted(): Boolean {
        return false
    }

    /**
     * Reports an ACCESSORY_ERROR failure, which reaches the listener only if no outcome was
     * delivered before.
     */
    override fun abortAsResultOfAccessoryDisconnect() {
        notifyUpdateFailure(DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected during update check"))
    }
}
