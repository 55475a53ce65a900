/*
 * Runs a repeating update pass for each configured accessory parameter set, with start times
 * staggered by the configured delay. A pass runs only when no tracked transaction is ongoing. It
 * marks the update started, then connects the accessory; for keep-alive accessories it first
 * disconnects the copy held by a transaction module. It then runs the accessory update and
 * disconnects. Control moves through asynchronous callbacks: ConnectRetryListener chooses between
 * updating, retrying and finishing, and UpdateCheckListener starts the disconnect whose completion
 * marks the update finished.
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

/**
 * stateHandler records started and finished updates per parameter set. The executor runs both the
 * periodic passes and the delayed connection retries.
 */
internal class CyclicUpdateRunner(
        private val provider: DefaultProvider,
        private val accessoryModule: DefaultAccessoryModule,
        private val executor: ScheduledExecutorService,
        private val config: ExecutorConfig,
        private val transactionPlugin: TransactionPlugin,
        private val stateHandler: AccessoryUpdateTracker
) : PeriodicalUpdateRunner {

    override fun start() {
        for ((currentInstance, accessoryParameters) in config.accessoryParameters.withIndex()) {
            val updateRunnable = Runnable { runUpdateCheck(accessoryParameters)}
            logInfo(TAG, "Started cyclic update with period: ${config.period} and delay: ${currentInstance * config.delay}")
            // For example, with delay 5000 the third parameter set (index 2) first runs after
            // 10000 ms and then every period ms. A fixed-rate task whose run overruns the period
            // starts late rather than overlapping itself.
            executor.scheduleAtFixedRate(updateRunnable, currentInstance * config.delay, config.period, TimeUnit.MILLISECONDS)
        }
    }

    override fun stop() {
        // After shutdown the executor accepts no new tasks, including retries that
        // ConnectRetryListener would schedule.
        executor.shutdown()
    }

    /**
     * Only MposRuntimeException is caught here. Under ScheduledExecutorService rules, any other
     * exception escaping a run suppresses all later runs for that parameter set.
     */
    private fun runUpdateCheck(accessoryParameters: AccessoryParameters) {
        logInfo(TAG, "Started periodical update check on: ${accessoryParameters.accessoryFamily.name}")
        try {
            performUpdate(accessoryParameters)
        } catch (e: MposRuntimeException) {
            // Marks the update finished so the tracker is not left in the started state when
            // connecting throws after markUpdateStarted.
            stateHandler.markUpdateFinished(accessoryParameters)
            logInfo(TAG, "Could not perform periodical update for: ${accessoryParameters.accessoryFamily}, because: ${e.message}")
        }
    }

    private fun performUpdate(accessoryParameters: AccessoryParameters) {
        logInfo(TAG, "PeriodicalUpdateRunnerInstance: $this")
        // Idle means no transaction tracker anywhere reports an ongoing transaction, not only
        // trackers for this accessory.
        if(isIdle()) {
            stateHandler.markUpdateStarted(accessoryParameters)
            if(accessoryParameters.isKeepAlive)
                reconnectAccessory(accessoryParameters)
            else
                connectAccessory(accessoryParameters)
        } else {
            logInfo(TAG, "Could not perform update check because terminal is currently or just finished performing transaction on accessory ${accessoryParameters.accessoryFamily}")
        }
    }

    /**
     * retries is the number of the current attempt, so the first call counts as attempt 1.
     * ConnectRetryListener compares it with config.connectionRetries.
     */
    private fun connectAccessory(accessoryParameters: AccessoryParameters, retries: Int = 1) {
        logInfo(TAG, "Trying to connect to ${accessoryParameters.accessoryFamily} $retries time")
        // Runs before every attempt, retries included.
        provider.invalidateCache()
        val accessoryConnectListener = ConnectRetryListener(accessoryParameters, this, retries)
        accessoryModule.connectToAccessoryWithoutReconnection(accessoryParameters, accessoryConnectListener)
    }

    private fun updateAccessory(accessory: Accessory, accessoryParameters: AccessoryParameters) {
        accessoryModule.updateAccessory(accessory, UpdateCheckListener(accessoryParameters, this, accessory))
    }

    /**
     * With a null module nothing is disconnected and the tracker is not marked finished.
     */
    private fun disconnectAccessory(accessory: Accessory, accessoryModule: AccessoryModule?, accessoryParameters: AccessoryParameters) {
        if(accessoryModule != null) {
            accessoryModule.disconnectFromAccessory(accessory, object : AccessoryDisconnectListener2 {
                override fun onStatusChanged(process: AccessoryProcess, accessory: Accessory, details: AccessoryProcessDetails) {
                    logInfo(TAG, "PeriodicalUpdateRunner is disconnecting reader")
                }

                override fun onCompleted(process: AccessoryProcess, accessory: Accessory, details: AccessoryProcessDetails) {
                    logInfo(TAG, "PeriodicalUpdateRunner disconnected reader")
                    // The update is marked finished on completion whatever state the details
                    // report.
                    stateHandler.markUpdateFinished(accessoryParameters)
                }
            })
        }
    }

    // A kept-alive accessory is disconnected from its transaction module first and then connected again for the update.
    private fun reconnectAccessory(accessoryParameters: AccessoryParameters) {
        val accessoryModule = findModule(accessoryParameters)
        val connectedAccessory = findConnectedAccessory(accessoryModule, accessoryParameters)

        // The safe call yields null only when no transaction module holds this accessory. In that
        // case nothing was disconnected and the connection starts directly below.
        val didCallDisconnect = accessoryModule?.disconnectFromAccessory(connectedAccessory, object : AccessoryDisconnectListener2 {
            override fun onStatusChanged(process: AccessoryProcess, accessory: Accessory, details: AccessoryProcessDetails) {
                logInfo(TAG, "PeriodicalUpdateRunner is disconnecting reader")
            }

            override fun onCompleted(process: AccessoryProcess, accessory: Accessory, details: AccessoryProcessDetails) {
                logInfo(TAG, "PeriodicalUpdateRunner disconnected reader")
                // Connecting only after the disconnect completes keeps the two connections from
                // overlapping. The new connection starts again at attempt 1.
                connectAccessory(accessoryParameters)
            }
        })

        if(didCallDisconnect == null)
            connectAccessory(accessoryParameters)
    }

    /**
     * References whose get() returns null are skipped. An empty tracker list counts as idle.
     */
    internal fun isIdle(): Boolean {
        for(transactionTrackerReference in transactionPlugin.transactionTrackers) {
            val tracker = transactionTrackerReference.get()
            if (tracker != null && tracker.isOngoing())
                return false
        }
        return true
    }

    /**
     * Returns the first module that lists a connected accessory with equal parameters, or null if
     * none does.
     */
    private fun findModule(accessoryParameters: AccessoryParameters): AccessoryModule? {
        transactionPlugin.transactionAccessoryModules.forEach { module ->
            module.get()?.connectedAccessories?.forEach { connectedAccessory ->
                if(connectedAccessory.accessoryParameters == accessoryParameters)
                    return module.get()
            }
        }
        return null
    }

    /**
     * Searches only the given module, using the same parameter equality as findModule.
     */
    private fun findConnectedAccessory(module: AccessoryModule?, accessoryParameters: AccessoryParameters): Accessory? {
        if (module == null) return null

        return module.connectedAccessories?.
                firstOrNull { accessory: Accessory -> accessory.accessoryParameters == accessoryParameters }
    }

    /**
     * One listener is created per attempt and carries that attempt's number, so retries chain by
     * building a new listener with attempt + 1.
     */
    class ConnectRetryListener(private val accessoryParameters: AccessoryParameters, private val runner: CyclicUpdateRunner, private val attempt: Int) : AccessoryConnectListener {
        override fun onStatusChanged(process: AccessoryProcess, accessory: Accessory, status: AccessoryProcessDetails) {
            logConnectionStatus(status)
        }

        override fun onCompleted(process: AccessoryProcess, connectedAccessory: Accessory, result: AccessoryProcessDetails) {
            onConnectFinished(connectedAccessory, result)
        }

        private fun logConnectionStatus(status: AccessoryProcessDetails?) {
            logInfo(TAG, "Connection status for: ${accessoryParameters.accessoryFamily} was changed to ${status?.state} ")
        }

        private fun onConnectFinished(accessory: Accessory, status: AccessoryProcessDetails?) {
            // For example, with connectionRetries 3, failed attempts 1 and 2 each schedule a retry
            // after connectionRetryDelay. A failed attempt 3 ends the pass, so at most
            // connectionRetries attempts are made.
            when (status?.state) {
                AccessoryProcessDetailsState.ABORTED -> {
                    logInfo(TAG, "Connecting was aborted on: ${accessoryParameters.accessoryFamily}")
                    runner.stateHandler.markUpdateFinished(accessoryParameters)
                }
                AccessoryProcessDetailsState.FAILED -> {
                    logInfo(TAG, "Connecting failed on: ${accessoryParameters.accessoryFamily}")
                    if(attempt < runner.config.connectionRetries)
                        runner.executor.schedule({retryConnect(runner, accessoryParameters, attempt)}, runner.config.connectionRetryDelay, TimeUnit.MILLISECONDS)
                    else
                        runner.stateHandler.markUpdateFinished(accessoryParameters)
                }
                else -> {
                    // Any state other than ABORTED or FAILED, including a null state, is treated
                    // as connected and moves on to the update.
                    runner.updateAccessory(accessory, accessoryParameters)
                }
            }
        }

        private fun retryConnect(runner: CyclicUpdateRunner, accessoryParameters: AccessoryParameters, attempt: Int) {
            runner.connectAccessory(accessoryParameters, attempt + 1)
        }
    }

    /**
     * Holds the accessory from the connect step so it can be disconnected once the update
     * completes.
     */
    class UpdateCheckListener(private val accessoryParameters: AccessoryParameters, private val runner: CyclicUpdateRunner, private val accessory: Accessory) : AccessoryUpdateListener {
        override fun onStatusChanged(process: AccessoryProcess, accessory: Accessory, status: AccessoryProcessDetails) {
            logStatusChange(status)
        }

        override fun onCompleted(process: AccessoryProcess, accessory: Accessory, status: AccessoryProcessDetails) {
            onUpdateFinished()
        }

        private fun logStatusChange(status: AccessoryProcessDetails?) {
            logInfo(TAG, "Update status for: ${accessoryParameters.accessoryFamily} was changed to ${status?.state} ")
        }

        private fun onUpdateFinished() {
            logInfo(TAG, "Finished executing update check on: ${accessoryParameters.accessoryFamily}")
            // Disconnects whatever the update result, always through the runner's own
            // accessoryModule. The pass is only marked finished from that disconnect's completion
            // callback.
            runner.disconnectAccessory(accessory, runner.accessoryModule, accessoryParameters)
        }
    }

    companion object {
        /**
         * Shared by the runner and both nested listeners.
         */
        private const val TAG = "PeriodicalUpdateRunner"
    }
}
