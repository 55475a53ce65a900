/*
 * Checks, for offline use, whether the payment accessory is whitelisted and whether it needs an
 * update, and reports the outcome through the inherited notifyUpdateSuccess and
 * notifyUpdateFailure. beginUpdateCheck stops with an SDK_CONFIGURATION_MISSING error when no
 * offline configuration exists, and otherwise starts loading the accessory configuration.
 * evaluateAccessoryUpdate looks up the whitelist entries for the accessory in that configuration.
 * When update checks are enabled, it reports the first entry that needs no update.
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
 * Performs a whitelist check for offline transactions.
 */
internal class OfflineWhitelistCheck @AssistedInject constructor(
    offlineConfiguration: OfflineConfiguration,
    @Assisted paymentAccessory: AbstractPaymentAccessory,

    paymentWorkflowFactory: PaymentWorkflowFactory?,
    profiler: Profiler,
    completionNotifier: CompletionNotifier
) : AccessoryUpdateCheckWorkflow(
    null,
    null,
    null,
    offlineConfiguration,
    null,
    paymentAccessory,
    paymentWorkflowFactory,
    profiler,
    completionNotifier
) {

    override fun beginUpdateCheck() {
        if (offlineConfiguration.isConfigured) {
            loadAccessoryConfiguration()
        } else {
            notifyUpdateFailure(
                DefaultMposError(
                    ErrorType.SDK_CONFIGURATION_MISSING,
                    "SDK is not configured for offline transactions"
                )
            )
        }
    }

    override fun evaluateAccessoryUpdate() {
        val (whitelistAccessories, whitelistError) =
            offlineConfiguration.getWhitelistAccessoryForAccessory(paymentAccessory as PaymentAccessory)
        // The handler is still given the ACCESSORY_NOT_WHITELISTED prompt. Both of its callbacks
        // report the lookup error, so this path always ends in failure.
        if (whitelistError != null) {
            whitelistHandler.checkWhitelisted(
                paymentAccessory as PaymentAccessory,
                object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> {
                    override fun onOperationFailure(operator: Accessory, error: MposError) {
                        notifyUpdateFailure(whitelistError)
                    }

                    override fun onOperationSuccess(operator: Accessory, data: LocalizationPrompt) {
                        notifyUpdateFailure(whitelistError)
                    }
                },
                LocalizationPrompt.ACCESSORY_NOT_WHITELISTED
            )
        } else {
            var accessoryUpdateRequirement = DefaultAccessoryUpdateRequirement(
                AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE,
                EnumSet.noneOf(AccessoryUpdateRequirementComponent::class.java)
            )

            // With update checks disabled, the first entry is accepted along with a requirement
            // that has no update and no components. first() throws NoSuchElementException if the
            // list is empty.
            if (!DefaultProvider.providerLocalConfiguration.isAccessoryUpdatedCheckEnabled) {
                notifyUpdateSuccess(
                    whitelistAccessories!!.first(),
                    accessoryUpdateRequirement
                )
            } else {
                // Entries are tried in order, and the first one needing no update wins. Example:
                // with entries A, B and C where only B needs no update, B is reported and C is
                // never evaluated.
                for (whitelistAccessory in whitelistAccessories!!) {
                    accessoryUpdateRequirement = buildRequirement(whitelistAccessory)

                    // This is checked after each evaluation. A reached fallback state with a
                    // recorded updateError fails the whole check and skips the remaining entries.
                    if (statusFallbackReached() && updateError != null) {
                        notifyUpdateFailure(updateError!!)
                        return
                    }

                    if (accessoryUpdateRequirement.updateRequirementStatus == AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE) {
                        notifyUpdateSuccess(
                            whitelistAccessory,
                            accessoryUpdateRequirement
                        )
                        return
                    }
                }

                // No entry was free of updates, so the last entry is reported with the requirement
                // computed for it in the final pass.
                notifyUpdateSuccess(
                    whitelistAccessories.last(),
                    accessoryUpdateRequirement
                )
            }
        }
    }

    /**
     * Each entry starts from a fresh no-update requirement that evaluateUpdateStatus adjusts, so
     * nothing carries over between entries.
     */
    private fun buildRequirement(whitelistAccessory: WhitelistAccessory): DefaultAccessoryUpdateRequirement {
        return DefaultAccessoryUpdateRequirement(
            AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE,
            EnumSet.noneOf(AccessoryUpdateRequirementComponent::class.java)
        ).apply {
            evaluateUpdateStatus(this, whitelistAccessory)
        }
    }

    companion object

}
