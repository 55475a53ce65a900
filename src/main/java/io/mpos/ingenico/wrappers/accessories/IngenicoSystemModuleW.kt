/*
 * Bridges an Ingenico system module's callback-pair calls to the SDK's listener interfaces. Each
 * delegated operation hands the wrapped module a success lambda and an error lambda. Success
 * payloads are converted into shared SDK types, and every error goes through ErrorMappers before
 * it reaches the listener. Reading the configuration does not involve the device.
 */
package io.mpos.ingenico.wrappers.accessories

import io.mpos.accessories.ingenico.modules.IngenicoSystemModule
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.ingenico.wrappers.errors.ErrorMappers
import io.mpos.ingenico.wrappers.configuration.ConfigurationConverter
import io.mpos.shared.accessories.modules.AbstractSystemModule
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener
import io.mpos.shared.accessories.modules.listener.SystemRestartListener
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener
import io.mpos.shared.provider.WhitelistAccessoryRequirement

/**
 * Adapts the Kotlin Ingenico module to the listener-based AbstractSystemModule API. Every callback
 * reports the base class's mAccessory. A null listener is accepted, and the
 * result is then dropped.
 */
class IngenicoSystemModuleW(accessory: PaymentAccessory, private val wrappedKotlinModule: IngenicoSystemModule) : AbstractSystemModule(accessory) {
    /**
     * Details and family are converted separately from the same returned info object, so both
     * reach the listener in one success call.
     */
    override fun getInformation(listener: SystemGetInformationListener?) {
        wrappedKotlinModule.getInformation({ info ->
            listener?.success(mAccessory, AccessoryDetailsConverter.convert(info.details), AccessoryFamilyConverter.convert(info.family))
        }, { error ->
            listener?.failure(mAccessory, ErrorMappers.map(error))
        })
    }

    /**
     * Answers at once on the caller's thread with an empty set; the wrapped module is not called.
     */
    override fun getConfiguration(listener: SystemGetConfigurationListener?) {
        listener?.success(mAccessory, setOf())
    }

    override fun setConfiguration(configuration: List<WhitelistAccessoryRequirement>, listener: SystemSetConfigurationListener?) {
        // The requirements are converted into the module's format only for sending. On success the
        // listener receives the caller's original list, not the converted one, along with false.
        wrappedKotlinModule.setConfiguration(ConfigurationConverter.convert(configuration), {
            listener?.success(mAccessory, configuration, false)
        }, { error ->
            listener?.failure(mAccessory, ErrorMappers.map(error))
        })
    }

    override fun setSoftware(software: List<WhitelistAccessoryRequirement>, listener: SystemSetSoftwareListener?) {
        TODO("not implemented")
    }

    override fun setFirmware(firmware: List<WhitelistAccessoryRequirement>, listener: SystemSetSoftwareListener?) {
        TODO("not implemented")
    }

    /**
     * A successful initialization reports only the accessory; no payload from the module is passed
     * on.
     */
    override fun initialize(listener: SystemInitializeListener?) {
        wrappedKotlinModule.initialize({
            listener?.success(mAccessory)
        }, { error ->
            listener?.failure(mAccessory, ErrorMappers.map(error))
        })
    }

    override fun restart(listener: SystemRestartListener?) {
        TODO("not implemented")
    }
}
