/*
 * Presents a communication module as a payment accessory, with display, system, card and
 * interaction modules all sharing one command response handler. Connecting happens in two phases.
 * connect stores the caller's callbacks and opens the link. Only when the link reports CONNECTED
 * does setupDeviceAfterConnect initialize the device, read its information and cache its
 * configuration versions, and then report success. isConfigurationUpdateRequired compares files
 * against those cached versions, so its answer depends on that setup having finished.
 */
package io.mpos.accessories.ingenico

import io.mpos.accessories.ingenico.handlers.DefaultCommandResponseHandler
import io.mpos.accessories.ingenico.modules.IngenicoCardProcessingModule
import io.mpos.accessories.ingenico.modules.IngenicoDisplayModule
import io.mpos.accessories.ingenico.modules.IngenicoInteractionModule
import io.mpos.accessories.ingenico.modules.IngenicoSystemModule
import io.mpos.platform.errors.MposError
import io.mpos.platform.logging.kLog
import io.mpos.platform.string.SdkLocale
import io.mpos.shared.Result
import io.mpos.shared.accessories.Accessory
import io.mpos.shared.accessories.AccessoryConnectionState
import io.mpos.shared.accessories.AccessoryDetails
import io.mpos.shared.accessories.AccessoryFamily
import io.mpos.shared.accessories.AccessoryState
import io.mpos.shared.accessories.ConfigurationFile
import io.mpos.shared.accessories.accessoryDetailsBuilder
import io.mpos.shared.comms.CommunicationModule
import io.mpos.shared.execute
import kotlinx.coroutines.launch

class IngenicoPaymentAccessory(private val communicationModule: CommunicationModule, override val locale: SdkLocale) : Accessory {

    init {
        // Every link state change goes through onCommunicationModuleChangedState, which starts
        // device setup on CONNECTED and unsubscribes the handler on DISCONNECTED.
        communicationModule.onConnectionStateChanged = this::onCommunicationModuleChangedState
    }

    /**
     * One handler instance is passed to all four modules, so unsubscribing it on disconnect
     * affects every module at once.
     */
    private val responseHandler = DefaultCommandResponseHandler(communicationModule)

    override var family: AccessoryFamily = AccessoryFamily.Ingenico(null)
    override var details: AccessoryDetails = accessoryDetailsBuilder.build()
    override var state: AccessoryState = AccessoryState.IDLE
    override val displayModule = IngenicoDisplayModule(responseHandler)
    override val systemModule = IngenicoSystemModule(responseHandler, locale)

    override val cardModule = IngenicoCardProcessingModule(responseHandler, locale)

    override val interactionModule = IngenicoInteractionModule(responseHandler)

    var onConnectionStateChanged: (oldState: AccessoryConnectionState, newState: AccessoryConnectionState) -> Unit = { _, _ -> }

    /**
     * These hold the callbacks from the latest connect call; a second connect replaces the earlier
     * pair before setup reports back.
     */
    private var connectSuccessHandler: Function0<Unit> = {}
    private var connectFailureHandler: Function1<MposError, Unit> = {}

    override fun connect(success: Function0<Unit>, failure: Function1<MposError, Unit>) {
        kLog.debug(TAG, "Accessory connecting")
        connectSuccessHandler = success
        connectFailureHandler = failure
        // The link's own success is given an empty callback because it is not the end of
        // connecting; the stored success handler runs only after setup. Link failures go straight
        // to the caller.
        communicationModule.connect({}, failure)
    }


    override fun disconnect(success: Function0<Unit>, failure: Function1<MposError, Unit>) {
        kLog.debug(TAG, "Accessory disconnecting")
        // Without a CONNECTED link no display command can be sent, so the idle screen is skipped
        // and only the link is closed.
        if (communicationModule.connectionState != AccessoryConnectionState.CONNECTED) {
            kLog.debug(TAG, "skipping idle screen display, currently not connected")
            communicationModule.disconnect(success, failure)
            return
        }

        // The link is closed whether showing the idle screen succeeds or fails, so a display error
        // never prevents disconnecting.
        displayModule.displayIdleScreen({ communicationModule.disconnect(success, failure) }, { communicationModule.disconnect(success, failure) })

    }

    private fun onCommunicationModuleChangedState(oldState: AccessoryConnectionState, newState: AccessoryConnectionState){
        kLog.debug(TAG, "Communication module changed state from $oldState to $newState")
        when(newState){
           // CONNECTED is not forwarded to listeners here; they hear of it only after setup
           // returns a value.
           AccessoryConnectionState.CONNECTED -> setupDeviceAfterConnect(oldState, newState)
           AccessoryConnectionState.DISCONNECTED -> {
               // The handler is unsubscribed before listeners are told, so none of them sees
               // DISCONNECTED while it is still subscribed.
               responseHandler.unsubscribe()
               onConnectionStateChanged(oldState, newState)
           }
           AccessoryConnectionState.UNKNOWN, AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE, AccessoryConnectionState.CONFIGURING_COMMUNICATION_LINK -> {
               onConnectionStateChanged(oldState, newState)
           }
       }
    }

    private fun setupDeviceAfterConnect(oldState: AccessoryConnectionState, newState: AccessoryConnectionState) {
        kLog.debug(TAG, "Setup device after connect")
        ingenicoScope.launch {
            kLog.debug(TAG, "In the coroutine scope")
            // The steps are given in this order: initialize, read accessory info, then read
            // configuration versions. A Result.Error goes to the stored failure handler, and
            // listeners never hear of CONNECTED.
            val result = execute(::initializeSystem, ::fetchAccessoryInfo, ::fetchConfigurationVersions )
            when (result) {
                is Result.Value -> {
                    onConnectionStateChanged(oldState, newState)
                    connectSuccessHandler.invoke()
                }
                is Result.Error -> {
                    connectFailureHandler.invoke(result.error)

                }
            }

        }

    }

    /**
     * Gets the current configuration versions from the system module
     * and stores them there.
     */
    private suspend fun fetchConfigurationVersions(): Result<Unit> {
        kLog.debug(TAG, "Getting versions")
        val result = systemModule.getCurrentConfiguration()
        return when (result) {

            is Result.Value -> {
                val response = result.value
                // These versions are cached on the system module, and hasOutdatedConfiguration
                // reads them later.
                systemModule.configurationVersions = response.variables
                Result.Value(Unit)
            }
            is Result.Error -> result
        }
    }

    /**
     * Fetches the accessory information and stores its family and details.
     */
    private suspend fun fetchAccessoryInfo(): Result<Unit> {
        kLog.debug(TAG, "Getting info")
        val result = systemModule.getInformation()
        return when (result) {

            is Result.Value -> {
                val response = result.value
                // This replaces the Ingenico(null) family and the empty details that were set at
                // construction.
                family = response.family
                details = response.details
                Result.Value(Unit)
            }
            is Result.Error -> result
        }
    }

    private suspend fun initializeSystem(): Result<Unit> {
        kLog.debug(TAG, "Initializing")
        return systemModule.initialize()

    }

    fun isConfigurationUpdateRequired(files: List<ConfigurationFile>): Boolean {
        // When remoteConfig returns false, no update is ever reported, whatever files are passed.
        if (IngenicoSystemModule.remoteConfig()) {
            return hasOutdatedConfiguration(files)
        } else {
            return false
        }

    }


    private fun hasOutdatedConfiguration(files: List<ConfigurationFile>): Boolean {
        if (files.isEmpty()) return false
        // Only the first file is compared; later entries do not affect the result.
        val component = files.first()
        val installer = systemModule.getInstallerFor(component.name)
        // With no installer, the safe call gives null, and toString turns it into "null", so an
        // unknown component counts as outdated. For example, an installed "1.2" against a file
        // version of "1.3" returns true.
        val externalVersion = installer?.getVersion(systemModule.configurationVersions).toString()
        return externalVersion != component.version
    }


    companion object {
        const val TAG = "IngenicoPaymentAccessory"
    }


}
