/*
 * Builds a PeriodicalUpdateRunner from the SDK's dependency graph. It first makes provider options
 * for the merchant's identifier and secret in the given mode, then builds a provider component
 * from the SDK's default builder. Finally it configures that component's periodical update runner
 * component with a single accessory plus the given period and delay, and creates the runner from
 * it.
 */
package io.sydatra.payserver.server.service.sdk.updates

import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.provider.ProviderMode
import io.mpos.shared.MposHelper
import io.mpos.shared.provider.di.component.SdkComponent
import io.mpos.shared.updatecheck.ExecutorConfig
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner
import io.mpos.transactions.TransactionAction
import io.sydatra.payserver.server.service.sdk.MerchantCredentials
import java.util.EnumSet

class DefaultPeriodicalUpdateRunnerFactory : PeriodicalUpdateRunnerFactory {


  override fun createRunner(accessoryParameters: AccessoryParameters, merchantCredentials: MerchantCredentials, sdkComponent: SdkComponent, providerMode: ProviderMode, cyclicUpdatePeriod: Long, cyclicUpdateDelay: Long): PeriodicalUpdateRunner {

    val defaultProviderComponentBuilder = sdkComponent.defaultProviderComponentBuilder()

    // EnumSet.allOf enables every TransactionAction value in these provider options.
    val providerOptions = MposHelper.getProviderOptionsFactory()
            .createProviderOptions(providerMode, merchantCredentials.merchantIdentifier, merchantCredentials.merchantSecret, EnumSet.allOf(TransactionAction::class.java))


     // The provider component has to be built before its runner component can be reached.
     // ExecutorConfig gets a one-element accessory list, so each runner covers exactly one
     // accessory.
     return defaultProviderComponentBuilder.providerOptions(providerOptions)
            .build()
            .periodicalUpdateRunnerComponent()
            .executorConfig(ExecutorConfig(listOf(accessoryParameters), cyclicUpdatePeriod, cyclicUpdateDelay))
            .build()
            .createPeriodicalUpdateRunner()
  }
}
