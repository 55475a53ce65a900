/*
 * Keeps at most one periodic update runner per accessory, keyed by its AccessoryParameters, and
 * remembers the merchant credentials last given for each accessory. On each start request the new
 * credentials are stored. A runner is built through the injected factory, started and registered
 * only if none exists yet or the credentials are not equal to the stored ones. In that case the
 * previous runner is stopped first.
 */
package io.sydatra.payserver.server.service.sdk.updates

import com.google.inject.Inject
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.provider.ProviderMode
import io.mpos.shared.provider.di.component.SdkComponent
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner
import io.sydatra.payserver.server.service.sdk.MerchantCredentials
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

class PeriodicalUpdateRunnerManager @Inject constructor(
        private val periodicalUpdateRunnerFactory: PeriodicalUpdateRunnerFactory
) {

    private val logger: Logger = LoggerFactory.getLogger(PeriodicalUpdateRunnerManager::class.java)

    private val runners: ConcurrentMap<AccessoryParameters, PeriodicalUpdateRunner> = ConcurrentHashMap()
    private val credentials: ConcurrentMap<AccessoryParameters, MerchantCredentials> = ConcurrentHashMap()

    /**
     * Synchronized so the lookup, the credential swap and the runner replacement act as one step
     * for concurrent callers on this instance.
     */
    @Synchronized
    fun startPeriodicalUpdateRunner(
            accessoryParameters: AccessoryParameters,
            merchantCredentials: MerchantCredentials,
            sdkComponent: SdkComponent,
            providerMode: ProviderMode,
            cyclicUpdatePeriod: Long,
            cyclicUpdateDelay: Long
    ) {
        val existingRunner: PeriodicalUpdateRunner? = runners[accessoryParameters]

        // put stores the new credentials even when no runner is created, and returns the previous
        // ones (null on first call).
        val existingCredentials = credentials.put(accessoryParameters, merchantCredentials)

        // Example: a second call for the same accessory with equal credentials and an existing
        // runner does nothing, so that runner is not restarted.
        if (existingCredentials != merchantCredentials || existingRunner == null) {
            logger.info("Creating new Periodical Update Runner with id=$accessoryParameters")

            existingRunner?.stop()

            periodicalUpdateRunnerFactory.createRunner(
                    accessoryParameters,
                    merchantCredentials,
                    sdkComponent,
                    providerMode,
                    cyclicUpdatePeriod,
                    cyclicUpdateDelay
            ).also {
                it.start()
                runners[accessoryParameters] = it
            }
        }
    }

}
