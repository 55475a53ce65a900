/*
 * Contract for creating a PeriodicalUpdateRunner from an accessory, merchant credentials, SDK
 * component, provider mode and cyclic update period and delay.
 * DefaultPeriodicalUpdateRunnerFactory implements it by building the runner through the SDK's
 * provider components.
 */
package io.sydatra.payserver.server.service.sdk.updates

import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.provider.ProviderMode
import io.mpos.shared.provider.di.component.SdkComponent
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner
import io.sydatra.payserver.server.service.sdk.MerchantCredentials

interface PeriodicalUpdateRunnerFactory {

  fun createRunner(accessoryParameters: AccessoryParameters, merchantCredentials: MerchantCredentials, sdkComponent: SdkComponent, providerMode: ProviderMode, cyclicUpdatePeriod: Long, cyclicUpdateDelay: Long): PeriodicalUpdateRunner
}
