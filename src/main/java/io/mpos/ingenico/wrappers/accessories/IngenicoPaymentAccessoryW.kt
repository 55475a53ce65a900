/*
 * Adapts an IngenicoPaymentAccessory to the AbstractPaymentAccessory contract the shared SDK
 * expects. Construction builds the inner accessory over a CommunicationModuleAdapter. The init
 * block then forwards its connection-state changes, wraps its display, system, card and
 * interaction modules, and fixes the encryption, feature and requirement fields. Connect and
 * disconnect report back through callbacks that are relayed to a SuccessFailureListener, with
 * errors translated by ErrorMappers. The init block also assigns the process-wide localizer and
 * currencyHelperFactory hooks, so each new instance reassigns them.
 */
package io.mpos.ingenico.wrappers.accessories

import io.mpos.accessories.AccessoryType
import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.ingenico.IngenicoPaymentAccessory
import io.mpos.accessories.ingenico.runBlockingMpp
import io.mpos.accessories.payment.PaymentAccessoryFeatures
import io.mpos.ingenico.wrappers.configuration.ConfigurationConverter
import io.mpos.ingenico.wrappers.currency.TransactionCurrencyAdapter
import io.mpos.ingenico.wrappers.currency.toSdk
import io.mpos.ingenico.wrappers.errors.ErrorMappers
import io.mpos.platform.currency.currencyHelperFactory
import io.mpos.platform.logging.LogLevel
import io.mpos.platform.logging.kLog
import io.mpos.platform.string.SdkLocale
import io.mpos.platform.string.localizer
import io.mpos.shared.accessories.DefaultAccessoryDetails
import io.mpos.shared.accessories.EncryptionDetails
import io.mpos.shared.accessories.EncryptionDetailsState
import io.mpos.shared.accessories.PaymentAccessoryRequirement
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.communicationmodules.CommunicationModule
import io.mpos.shared.communicationmodules.SuccessFailureListener
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.provider.WhitelistAccessory
import io.mpos.shared.transactions.CurrencyWrapper
import java.util.EnumSet
import java.util.Locale

class IngenicoPaymentAccessoryW(
    communicationModule: CommunicationModule,
    locale: Locale) : AbstractPaymentAccessory(communicationModule, locale) {

    /**
     * Only the language part of locale reaches the inner accessory, so the region is dropped: a
     * German-in-Austria Locale yields the code "de".
     */
    private val accessory: IngenicoPaymentAccessory = IngenicoPaymentAccessory(
        CommunicationModuleAdapter(this, communicationModule),
        if (locale == null) SdkLocale.default else SdkLocale.fromIso639Code(locale.language)
    )

    init {
        // The previous state is ignored; only the new state is converted with toJvm and handed to
        // the base class.
        accessory.onConnectionStateChanged = { _, newAccessoryState ->
            connectionStateChanged(newAccessoryState.toJvm())
        }

        // Each wrapper gets this accessory plus the matching inner module, so calls on the
        // SDK-facing modules reach the inner accessory's modules.
        displayModule = IngenicoDisplayModuleW(this, accessory.displayModule)
        systemModule = IngenicoSystemModuleW(this, accessory.systemModule)
        cardProcessingModule = IngenicoCardProcessingModuleW(this, accessory.cardModule)
        interactionModule = IngenicoInteractionModuleW(this, accessory.interactionModule)

        // Process-wide hooks used by the shared platform code
        localizer = { locale, prompt, parameters ->
            LocalizationServer.getInstance().getLocalizationArray(
                LocalizationPromptParameters.Builder(prompt.key)
                    .locale(locale?.let { Locale(it.language) } ?: Locale.getDefault())
                    .lineWidth(-1)
                    .arguments(*parameters)
                    .build()
            )
        }

        currencyHelperFactory = { currency ->
            TransactionCurrencyAdapter(CurrencyWrapper(currency.toSdk()))
        }

        // The first three encryption states are READY and the fourth is NOT_AVAILABLE.
        mEncryptionDetails = EncryptionDetails(
            EncryptionDetailsState.READY,
            EncryptionDetailsState.READY,
            EncryptionDetailsState.READY,
            EncryptionDetailsState.NOT_AVAILABLE
        )

        // The feature set is fixed when the accessory is built and does not depend on the
        // connected device.
        mPaymentAccessoryFeatures = EnumSet.of(
            PaymentAccessoryFeatures.MAGNETIC_STRIPE,
            PaymentAccessoryFeatures.ICC,
            PaymentAccessoryFeatures.NFC,
            PaymentAccessoryFeatures.EMV_KERNEL,
            PaymentAccessoryFeatures.SRED_ENCRYPTION,
            PaymentAccessoryFeatures.DISPLAY,
            PaymentAccessoryFeatures.ONLINE_TRANSACTIONS,
            PaymentAccessoryFeatures.OFFLINE_PIN,
            PaymentAccessoryFeatures.REFUND)

        mPaymentAccessoryRequirements = EnumSet.of(PaymentAccessoryRequirement.NO_NFC_START_DISPLAY)
        // Marks the type as coming from the accessory itself, which getType supplies from the
        // inner accessory's family.
        mTypeProvidedByAccessory = true
    }

    /**
     * Blocks the calling thread until the inner check finishes; the whitelist's required
     * configuration is converted to the inner format first.
     */
    override fun configurationUpdateRequired(whitelistAccessory: WhitelistAccessory): Boolean {
        return runBlockingMpp {
            accessory.isConfigurationUpdateRequired(
                ConfigurationConverter.convert(whitelistAccessory.requiredConfiguration)
            )
        }
    }

    /**
     * Reports no update for any whitelist entry, as does firmwareUpdateRequired.
     */
    override fun softwareUpdateRequired(whitelistAccessory: WhitelistAccessory): Boolean {
        return false
    }

    override fun firmwareUpdateRequired(whitelistAccessory: WhitelistAccessory): Boolean {
        return false
    }

    override fun sendData(data: ByteArray?) {
        TODO("All other accessories rely on the AbstractPaymentAccessory to send data to the " +
                "communication module, to we want the same here or we handle it in a different " +
                "manner?")
    }

    /**
     * The listener may be null; success passes a null payload, and failures are mapped to SDK
     * errors before being reported.
     */
    override fun startConnection(listener: SuccessFailureListener?) {
        accessory.connect(
            {
                listener?.onSuccess(null)
            }, {
                listener?.onFailure(ErrorMappers.map(it))
            }
        )
    }

    override fun endConnection(listener: SuccessFailureListener?) {
        accessory.disconnect(
            {
                listener?.onSuccess(null)
            }, {
                listener?.onFailure(ErrorMappers.map(it))
            }
        )
    }

    override fun resetModules() {
        kLog.log("AbstractAccessory", "Reset modules is called", LogLevel.Verbose)
    }

    override fun handleQueuedData() {
        TODO("not implemented")
    }

    /**
     * The converted details get their accessory type overwritten from the family, using the same
     * conversion as getType, so both report the same type.
     */
    override fun getAccessoryDetails(): DefaultAccessoryDetails {
        val details = AccessoryDetailsConverter.convert(accessory.details)
        details.setAccessoryType(AccessoryFamilyConverter.convert(accessory.family))
        return details
    }

    override fun getType(): AccessoryType = AccessoryFamilyConverter.convert(accessory.family)

    override fun getAccessoryComponent(componentType: AccessoryComponentType): AccessoryComponent {
        TODO("not implemented")
    }

    /**
     * The base call runs first and is always given true; mIdleScreenText is then copied as a list
     * into the inner display module.
     */
    override fun setIdleScreenText(idleScreenText: Array<out String>?, useKeepAliveText: Boolean) {
        super.setIdleScreenText(idleScreenText, true)
        accessory.displayModule.idleScreenText = mIdleScreenText.toList()
    }

    companion object
}
