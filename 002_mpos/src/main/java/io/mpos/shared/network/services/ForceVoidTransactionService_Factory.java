/*
 * Builds ForceVoidTransactionService objects that need one runtime argument, ProviderOptions, plus
 * two injected dependencies. get pulls a DeviceInformation and an HttpServiceWrapper from their
 * providers on each call and hands them, with the options, to newInstance, which calls the
 * constructor. The factory keeps no state beyond the two providers.
 */
package io.mpos.shared.network.services;

import dagger.internal.DaggerGenerated;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.HttpServiceWrapper;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ForceVoidTransactionService_Factory {
  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<HttpServiceWrapper> httpServiceWrapperProvider;

  private ForceVoidTransactionService_Factory(
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<HttpServiceWrapper> httpServiceWrapperProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.httpServiceWrapperProvider = httpServiceWrapperProvider;
  }

  /**
   * Both providers are asked again on every call, so whether instances are shared depends on those
   * providers, not on this method.
   */
  public ForceVoidTransactionService get(ProviderOptions providerOptions) {
    return newInstance(providerOptions, deviceInformationProvider.get(), httpServiceWrapperProvider.get());
  }

  public static ForceVoidTransactionService_Factory create(
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<HttpServiceWrapper> httpServiceWrapperProvider) {
    return new ForceVoidTransactionService_Factory(deviceInformationProvider, httpServiceWrapperProvider);
  }

  public static ForceVoidTransactionService newInstance(ProviderOptions providerOptions,
      DeviceInformation deviceInformation, HttpServiceWrapper httpServiceWrapper) {
    return new ForceVoidTransactionService(providerOptions, deviceInformation, httpServiceWrapper);
  }
}
