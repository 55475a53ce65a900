package io.mpos.java.shared

import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryConnectionType
import io.mpos.accessories.AccessoryFamily
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.comlinks.serial.SerialPortCommunicationModule
import io.mpos.comlinks.tcp.TcpCommunicationModule
import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.mock.Breakpoints
import io.mpos.mock.DefaultMockConfiguration
import io.mpos.mock.DefaultMockDelay
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.communicationmodules.CommunicationModule
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.config.delayConfigDefault
import io.mpos.shared.mock.MockCommunicationModule
import io.mpos.shared.mock.MockPaymentAccessory
import java.util.Locale

/**
 * Creates the communication module and the accessory for one set of accessory parameters: the
 * MOCK accessory for AccessoryFamily.MOCK, and the Miura or Verifone VIPA accessory over TCP or a
 * serial port for theirs. The accessory gets the parameters' locale (or the given one) and their
 * idle screen text.
 */
class JavaAccessoryFactory(
    private val mockConfiguration: MockConfiguration,
    private val mockDelay: MockDelay,
    private val locale: Locale,
    private val accessoryParameters: AccessoryParameters,
    private val delayConfig: DelayConfig,
) {

    /**
     * With no mock setup given, the MOCK accessory runs on a default configuration and the default
     * delays.
     */
    constructor(locale: Locale, accessoryParameters: AccessoryParameters) : this(
        DefaultMockConfiguration(),
        DefaultMockDelay(delayConfigDefault(), Breakpoints()),
        locale,
        accessoryParameters,
        delayConfigDefault(),
    )

    fun createCommunicationModule(): CommunicationModule {
        if (accessoryParameters.accessoryFamily == AccessoryFamily.MOCK) {
            return MockCommunicationModule(mockConfiguration, accessoryParameters, mockDelay)
        }
        return when (accessoryParameters.accessoryConnectionType) {
            AccessoryConnectionType.TCP -> TcpCommunicationModule(accessoryParameters)
            AccessoryConnectionType.SERIAL_PORT -> SerialPortCommunicationModule(accessoryParameters)
            else -> throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "connection type ${accessoryParameters.accessoryConnectionType} is not supported on this platform"
            )
        }
    }

    fun createAccessory(communicationModule: CommunicationModule): Accessory {
        val accessory: AbstractPaymentAccessory = when (accessoryParameters.accessoryFamily) {
            AccessoryFamily.MOCK -> MockPaymentAccessory(mockConfiguration, communicationModule, mockDelay, delayConfig)
            AccessoryFamily.MIURA_MPI -> createTerminalAccessory(MIURA_ACCESSORY, communicationModule)
            AccessoryFamily.VERIFONE_VIPA -> createTerminalAccessory(VIPA_ACCESSORY, communicationModule)
            else -> throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "accessory family ${accessoryParameters.accessoryFamily} is not supported on this platform"
            )
        }
        accessory.setLocale(accessoryParameters.locale ?: locale)
        accessoryParameters.idleText?.let { accessory.setIdleScreenText(it) }
        return accessory
    }

    /**
     * The terminal drivers are looked up by name, so that the factory (and the MOCK accessory)
     * also work in a build that leaves a driver out.
     */
    private fun createTerminalAccessory(className: String, communicationModule: CommunicationModule): AbstractPaymentAccessory {
        val accessoryClass = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "accessory family ${accessoryParameters.accessoryFamily} is not part of this build")
        }
        return accessoryClass.getConstructor(CommunicationModule::class.java).newInstance(communicationModule) as AbstractPaymentAccessory
    }

    private companion object {
        const val MIURA_ACCESSORY = "io.mpos.accessories.miura.MiuraPaymentAccessory"
        const val VIPA_ACCESSORY = "io.mpos.accessories.vipa.VipaPaymentAccessory"
    }
}
