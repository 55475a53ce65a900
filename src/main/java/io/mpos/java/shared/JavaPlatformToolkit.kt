/*
 * Implements the platform toolkit for plain Java by returning the collaborators it was constructed
 * with, and by building accessories and SQL driver factories on demand. Each accessory request
 * goes through a new JavaAccessoryFactory. Each SqliteDriverFactory it makes receives the two
 * database flags.
 */
package io.mpos.java.shared

import io.mpos.accessories.Accessory
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.java.core.obfuscated.SqliteDriverFactory
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.platform.AbstractImageHelper
import io.mpos.platform.AssetsLoader
import io.mpos.platform.DeviceInformation
import io.mpos.platform.EventDispatcher
import io.mpos.platform.PlatformToolkit
import io.mpos.platform.SettableLocalizationToolbox
import io.mpos.platform.SqlDriverFactory
import io.mpos.platform.TextToSpeechProxy
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.helper.SdkBuildType

class JavaPlatformToolkit(
    private val mockConfiguration: MockConfiguration,
    private val mockDelay: MockDelay,
    private val delayConfig: DelayConfig,
    private val deviceInformation: DeviceInformation,
    private val eventDispatcher: EventDispatcher,
    private val sdkBuildType: SdkBuildType,
    private val assetsLoader: AssetsLoader,
    private val localizationToolbox: SettableLocalizationToolbox,
    abstractImageHelper: AbstractImageHelper,
    private val createCleanDatabase: Boolean = false,
    private val useTemporaryDatabase: Boolean = false,
) : PlatformToolkit {
    /**
     * No text-to-speech is offered on this platform, so callers always get null here.
     */
    override fun getTextToSpeechProxy(): TextToSpeechProxy? {
            return null
        }

    private val abstractImageHelper = abstractImageHelper

    override fun getImageHelper(): AbstractImageHelper = abstractImageHelper

    override fun getDeviceInformation(): DeviceInformation = deviceInformation

    override fun getEventDispatcher(): EventDispatcher = eventDispatcher

    override fun getAssetsLoader(): AssetsLoader = assetsLoader

    override fun getLocalizationToolbox(): SettableLocalizationToolbox = localizationToolbox

    /**
     * The locale is read from the localization toolbox at call time, so a later locale change
     * applies to accessories created afterwards. Inside run, the factory first builds its
     * communication module and then creates the accessory around it.
     */
    override fun createAccessory(accessoryParameters: AccessoryParameters): Accessory =
        JavaAccessoryFactory(
            mockConfiguration,
            mockDelay,
            localizationToolbox.locale,
            accessoryParameters,
            delayConfig,
        ).run {
            createAccessory(createCommunicationModule())
        }

    /**
     * Returns a new factory on every call, using the default files directory and SchemaMigrator.
     * The clean and temporary database behaviour therefore follows the constructor flags.
     */
    override fun getSqlDriverFactory(): SqlDriverFactory {
        return SqliteDriverFactory(
            cleanDatabase = createCleanDatabase,
            useTemporaryDatabase = useTemporaryDatabase,
        )
    }

    override fun isDebugBuild(): Boolean = sdkBuildType.isDebugBuild
}
