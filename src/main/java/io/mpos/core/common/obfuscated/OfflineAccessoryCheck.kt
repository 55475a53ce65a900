/*
 * Runs the accessory update check for offline transactions by reusing AccessoryUpdateCheckWorkflow
 * with only the offline configuration supplied; the operator, storage manager, online
 * configuration and configuration source are all null. runUpdateCheck fails at once with
 * SDK_CONFIGURATION_MISSING when offline mode is not configured, and otherwise calls
 * loadSystemConfiguration. checkUpdateRequirements matches the accessory against the offline
 * whitelist. A whitelist error is shown as an ACCESSORY_NOT_WHITELISTED prompt and reported as a
 * failure. Otherwise, the matching entries decide what is reported through
 * notifyUpdateCheckSuccess or notifyUpdateCheckFailure.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryUpdateRequirementComponent
import io.mpos.accessories.AccessoryUpdateRequirementStatus
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.WhitelistAccessory
import io.mpos.shared.provider.configuration.OfflineConfiguration
import java.util.EnumSet

/**
 * Built through OfflineAccessoryFactory, which passes the accessory at call time while Dagger
 * supplies the other constructor arguments.
 */
class OfflineAccessoryCheck @AssistedInject constructor(
    configuration: OfflineConfiguration,
    @Assisted accessory: AbstractPaymentAccessory,
    workflowFactory: ProcessingWorkflowFactory?,
    profiler: Profiler,
    paymentTextDisplayerHelper: PaymentDisplayModule
) : AccessoryUpdateCheckWorkflow(
    operator = null,
    storageManager = null,
    onlineConfiguration = null,
    offlineConfiguration = configuration,
    configurationSource = null,
    accessory = accessory,
    processingWorkflowFactory = workflowFactory,
    profiler = profiler,
    paymentTextDisplayerHelper = paymentTextDisplayerHelper
) {
    override fun runUpdateCheck() {
        if (!offlineConfiguration.isConfigured) {
            val mposError = DefaultMposError(
                ErrorType.SDK_CONFIGURATION_MISSING,
                "SDK is not configured for offline transactions")
            notifyUpdateCheckFailure(mposError)
        } else {
            loadSystemConfiguration()
        }
    }

    override fun checkUpdateRequirements() {
        // The result is a pair with the whitelist entries first and an error second; the entries
        // are used only when the error is null.
        val whitelistResult = offlineConfiguration.getWhitelistAccessoryForAccessory(
            accessory as PaymentAccessory)
        val whitelistAccessory = whitelistResult.first
        val error = whitelistResult.second

        if (error != null) {
            // The prompt outcome does not change the result: whether it displays or fails, the
            // whitelist error from the configuration is reported, not displayError.
            paymentTextDisplayerHelper.showPrompt(accessory as PaymentAccessory,
                object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> {
                    override fun onOperationFailure(operator: Accessory, displayError: MposError) {
                        notifyUpdateCheckFailure(error)
                    }

                    override fun onOperationSuccess(operator: Accessory, data: LocalizationPrompt) {
                        notifyUpdateCheckFailure(error)
                    }
                }, LocalizationPrompt.ACCESSORY_NOT_WHITELISTED)

        } else {
            //If check for whitelisted accessories is enabled, check if the updates have been carried out on the offline
            //client. If it is not enabled, then trigger the success callback on the first whitelisted accessory.

            var instructions = DefaultAccessoryUpdateRequirement(
                AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE, EnumSet.noneOf(
                    AccessoryUpdateRequirementComponent::class.java
                )
            )

            // With the check enabled, entries are evaluated in order and the first one needing no
            // update wins. For example, with entries A and B, where A needs an update and B does
            // not, success is reported for B with its NO_UPDATE_AVAILABLE requirement.
            if (DefaultProvider.getProviderLocalConfiguration().isAccessoryUpdatedCheckEnabled) {
                for (accessory in whitelistAccessory) {
                    instructions = buildRequirement(accessory)

                    // The null check lets the workflow's error be passed on without a
                    // NullPointerException from the !! operator.
                    if (isEncounteredError && this.error != null) {
                        // When the workflow flags an error after an entry is evaluated, the loop
                        // stops and reports failure, so later entries are never tried.
                        notifyUpdateCheckFailure(this.error!!)
                        return
                    }
                    if (instructions.updateRequirementStatus === AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE) {
                        notifyUpdateCheckSuccess(accessory, instructions)
                        return
                    }
                }
                // Reached only when no entry returned early. Success is still reported, with the
                // last entry and the requirement built for it, whose status is not
                // NO_UPDATE_AVAILABLE.
                notifyUpdateCheckSuccess(whitelistAccessory.last(), instructions)
            } else {
                // Without the check, no entry is evaluated and the first whitelist entry is
                // reported with the initial NO_UPDATE_AVAILABLE requirement and an empty component
                // set.
                val accessory = whitelistAccessory.first()
                notifyUpdateCheckSuccess(accessory, instructions)
            }
        }
    }

    /**
     * Each entry starts from NO_UPDATE_AVAILABLE with no components, so nothing carries over
     * between entries. The same instance passed to evaluateUpdateStatus is returned.
     */
    private fun buildRequirement(accessory: WhitelistAccessory): DefaultAccessoryUpdateRequirement {
        val instructions = DefaultAccessoryUpdateRequirement(
            AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE, EnumSet.noneOf(
                AccessoryUpdateRequirementComponent::class.java
            )
        )
        evaluateUpdateStatus(instructions, accessory)
        return instructions
    }
}
