/*
 * Runs a periodic update check for each configured accessory on a shared scheduled executor. A run
 * is skipped while any tracked transaction is ongoing. Otherwise it flags the accessory as
 * updating and connects to it, disconnecting a keep-alive accessory first, then hands control to
 * ConnectStatusListener. That listener retries failed connects after a delay, stops on abort, or
 * starts the update, whose UpdateStatusListener then disconnects the accessory. The flag in
 * AccessoryUpdateTracker is cleared on abort, on exhausted retries, on a caught exception, or in
 * the disconnect callback after the update.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.errors.MposRuntimeException
import io.mpos.logger.logInfo
import io.mpos.shared.TransactionPlugin
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.transactionprovider.DefaultAccessoryModule
import io.mpos.shared.updatecheck.ExecutorConfig
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner
import io.mpos.transactionprovider.AccessoryConnectListener
import io.mpos.transactionprovider.AccessoryDisconnectListener2
import io.mpos.transactionprovider.AccessoryModule
import io.mpos.transactionprovider.AccessoryProcess
import io.mpos.transactionprovider.AccessoryProcessDetails
import io.mpos.transactionprovider.AccessoryProcessDetailsState
import io.mpos.transactionprovider.AccessoryUpdateListener
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

internal class PeriodicalUpdateRunnerImpl(private val defaultProvider: DefaultProvider,
                                          private val accessoryModule: DefaultAccessoryModule,
                                          private val executor: ScheduledExecutorService,
                                          private val config: ExecutorConfig,
                                          private val transactionPlugin: TransactionPlugin,
                                          private val accessoryUpdateTrackerPlugin: AccessoryUpdateTracker): PeriodicalUpdateRunner {

    override fun start() {
        // Each accessory gets its own fixed-rate task, and its first run is delayed by its index
        // times the delay. With a delay of 1000 and three accessories, the first runs start at 0,
        // 1000 and 2000 ms. Each task then repeats every period ms.
        config.accessoryParameters.forEachIndexed { i, it ->
            logInfo("PeriodicalUpdateRunner", "Started cyclic update with period: ${config.period} and delay: ${i * config.delay}")
            executor.scheduleAtFixedRate({ performPeriodicalUpdate(it) }, i * config.delay, config.period, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * The executor shut down here is the same one that receives the connection retry tasks from
     * ConnectStatusListener.
     */
    override fun stop() {
        executor.shutdown()
    }

    private fun performPeriodicalUpdate(accessoryParameters: AccessoryParameters) {
       logInfo("PeriodicalUpdateRunner", "Started periodical update check on: ${accessoryParameters.accessoryFamily.name}")
        // Only the synchronous part of the cycle runs inside this try. Catching here keeps the
        // fixed-rate task alive, because an exception escaping a scheduleAtFixedRate task
        // suppresses its later runs.
        try {
            runUpdateCheck(accessoryParameters)
        } catch (exception: MposRuntimeException) {
            // runUpdateCheck may already have set the flag, so it is cleared to show the accessory
            // as free again.
            accessoryUpdateTrackerPlugin.markUpdateFinished(accessoryParameters)
            logInfo("PeriodicalUpdateRunner", "Could not perform periodical update for: ${accessoryParameters.accessoryFamily}, because: ${exception.message}")
        }
    }

    private fun runUpdateCheck(accessoryParameters: AccessoryParameters) {
        logInfo("PeriodicalUpdateRunner", "PeriodicalUpdateRunnerInstance: $this")
        // A skipped run leaves the updating flag untouched, and the next period tries again.
        if (!isNotInTransaction()) {
            logInfo("PeriodicalUpdateRunner", "Could not perform update check because terminal is currently or just finished performing transaction on accessory ${accessoryParameters.accessoryFamily}")
            return
        }

        // The flag is set before connecting so that it covers the whole connect, update and
        // disconnect sequence carried out by the listeners.
        accessoryUpdateTrackerPlugin.markUpdateStarted(accessoryParameters)

        // A keep-alive accessory is disconnected first and then connected again; any other accessory is connected directly
        if (accessoryParameters.isKeepAlive) {
            disconnectAndReconnect(accessoryParameters)
        } else  {
            connectToAccessory(accessoryParameters, 1)
        }
    }

    /**
     * tryCount starts at 1 and is passed to ConnectStatusListener, which compares it with
     * config.connectionRetries to decide on another attempt. The provider cache is invalidated on
     * every attempt, including retries.
     */
    private fun connectToAccessory(accessoryParameters: AccessoryParameters, tryCount: Int) {
        logInfo("PeriodicalUpdateRunner", "Trying to connect to ${accessoryParameters.accessoryFamily} $tryCount time")
        defaultProvider.invalidateCache()
        accessoryModule.connectToAccessoryWithoutReconnection(accessoryParameters, ConnectStatusListener(accessoryParameters, this, tryCount))
    }

    private fun updateAccessory(accessory: Accessory?, accessoryParameters: AccessoryParameters) {
        accessoryModule.updateAccessory(accessory, UpdateStatusListener(accessoryParameters, this, accessory))
    }

    /**
     * The accessoryModule parameter shadows the field of the same name. The updating flag is
     * cleared only when the module reports onDisconnected, and nothing happens if the module is
     * null.
     */
    private fun disconnectAccessory(accessory: Accessory?, accessoryModule: AccessoryModule?, accessoryParameters: AccessoryParameters) {
        accessoryModule?.disconnectFromAccessory(accessory, object: AccessoryDisconnectListener2 {
            override fun onDisconnecting() {
                logInfo("PeriodicalUpdateRunner", "PeriodicalUpdateRunner is disconnecting reader")
            }

            override fun onDisconnected() {
                logInfo("PeriodicalUpdateRunner", "PeriodicalUpdateRunner disconnected reader")
                accessoryUpdateTrackerPlugin.markUpdateFinished(accessoryParameters)
            }
        })
    }

    private fun disconnectAndReconnect(accessoryParameters: AccessoryParameters) {
        // If no module lists this accessory as connected, accessoryModule is null and result stays
        // null, so the accessory is connected directly.
        val accessoryModule = findModuleForAccessory(accessoryParameters)
        val connectedAccessory = findConnectedAccessory(accessoryModule, accessoryParameters)

        val result = accessoryModule?.disconnectFromAccessory(connectedAccessory, object: AccessoryDisconnectListener2 {
            override fun onDisconnecting() {
                logInfo("PeriodicalUpdateRunner", "PeriodicalUpdateRunner is disconnecting reader")
            }

            override fun onDisconnected() {
                logInfo("PeriodicalUpdateRunner", "PeriodicalUpdateRunner disconnected reader")

                // Connect to the accessory again once it has been disconnected
                connectToAccessory(accessoryParameters, 1)
            }
        })

        // Connect directly when no disconnection was started
        result ?: connectToAccessory(accessoryParameters, 1)
    }

    /**
     * A tracker blocks only when get() returns an ongoing tracker, so null entries are ignored. An
     * empty tracker list gives true.
     */
    fun isNotInTransaction(): Boolean {
        return !transactionPlugin.transactionTrackers.any { (it.get()?.isOngoing() == true) }
    }

    /**
     * Returns the first module whose connected accessories include one with equal parameters, or
     * null if there is none. Entries whose get() returns null are passed over.
     */
    private fun findModuleForAccessory(accessoryParameters: AccessoryParameters): AccessoryModule? {
        return transactionPlugin.transactionAccessoryModules.find { it.get()?.connectedAccessories?.any { it.accessoryParameters == accessoryParameters } == true }?.get()
    }

    private fun findConnectedAccessory(accessoryModule: AccessoryModule?, accessoryParameters: AccessoryParameters): Accessory? {
        return accessoryModule?.connectedAccessories?.find { it.accessoryParameters == accessoryParameters }
    }

    /**
     * Whatever outcome is reported to onCompleted, this listener disconnects the accessory, and
     * the disconnect callback then clears the updating flag.
     */
    class UpdateStatusListener(private val accessoryParameters: AccessoryParameters,
                               private val runner: PeriodicalUpdateRunnerImpl,
                               private val accessory: Accessory?): AccessoryUpdateListener {
        override fun onStatusChanged(process: AccessoryProcess?, model: Accessory?, processDetails: AccessoryProcessDetails?) {
            logUpdateStatus(processDetails)
        }

        override fun onCompleted(process: AccessoryProcess?, model: Accessory?, processDetails: AccessoryProcessDetails?) {
            onUpdateFinished()
        }

        fun logUpdateStatus(processDetails: AccessoryProcessDetails?) {
            logInfo("PeriodicalUpdateRunner", "Update status for: ${accessoryParameters.accessoryFamily} was changed to ${processDetails?.state} ")
        }

        fun onUpdateFinished() {
            logInfo("PeriodicalUpdateRunner", "Finished executing update check on: ${accessoryParameters.accessoryFamily}")
            runner.disconnectAccessory(accessory, runner.accessoryModule, accessoryParameters)
        }
    }

    /**
     * retryCount is the number of the attempt this listener reports on, starting at 1.
     */
    class ConnectStatusListener(private val accessoryParameters: AccessoryParameters,
                                private val runner: PeriodicalUpdateRunnerImpl,
                                private val retryCount: Int): AccessoryConnectListener {

        override fun onStatusChanged(process: AccessoryProcess?, model: Accessory?, processDetails: AccessoryProcessDetails?) {
            logConnectionStatus(processDetails)
        }

        override fun onCompleted(process: AccessoryProcess?, model: Accessory?, processDetails: AccessoryProcessDetails?) {
            handleConnectionResult(model, processDetails)
        }

        fun logConnectionStatus(processDetails: AccessoryProcessDetails?) {
            logInfo("PeriodicalUpdateRunner", "Connection status for: ${accessoryParameters.accessoryFamily} was changed to ${processDetails?.state} ")
        }

        /**
         * Any state other than ABORTED or FAILED, including a null processDetails, is treated as
         * connected and starts the update.
         */
        fun handleConnectionResult(accessory: Accessory?, processDetails: AccessoryProcessDetails?) {
            if (processDetails?.state == AccessoryProcessDetailsState.ABORTED) {
                logInfo("PeriodicalUpdateRunner", "Connecting was aborted on: ${accessoryParameters.accessoryFamily}")
                runner.accessoryUpdateTrackerPlugin.markUpdateFinished(accessoryParameters)
            } else if (processDetails?.state == AccessoryProcessDetailsState.FAILED) {
                logInfo("PeriodicalUpdateRunner", "Connecting failed on: ${accessoryParameters.accessoryFamily}")
                // With connectionRetries set to 3, failures on tries 1 and 2 schedule tries 2 and
                // 3. A failure on try 3 clears the flag, so there are three attempts in all.
                if (retryCount < runner.config.connectionRetries ) {
                    // The next attempt runs once on the shared executor after connectionRetryDelay
                    // ms. It gets a new listener carrying the increased count.
                    runner.executor.schedule({ runner.connectToAccessory(accessoryParameters, retryCount + 1) }, runner.config.connectionRetryDelay,
                            TimeUnit.MILLISECONDS)
                } else {
                    runner.accessoryUpdateTrackerPlugin.markUpdateFinished(accessoryParameters)
                }

            } else {
                runner.updateAccessory(accessory, accessoryParameters)
            }
        }
    }
}
