/*
 * Builds ForceVoidTransactionService objects from caller-supplied ProviderOptions plus a
 * DeviceInformation and a ServiceWrapper taken from injected providers. The instance method get
 * pulls from both providers on each call and hands the three values to newInstance, while the
 * static create only wraps the two providers in a new factory.
 */
package io.mpos.shared.network.services;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.ServiceWrapper;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ForceVoidTransactionService_Factory {
  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<ServiceWrapper> httpServiceWrapperProvider;

  public ForceVoidTransactionService_Factory(Provider<DeviceInformation> deviceInformationProvider,
      Provider<ServiceWrapper> httpServiceWrapperProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.httpServiceWrapperProvider = httpServiceWrapperProvider;
  }

  public ForceVoidTransactionService get(ProviderOptions options) {
    // Both providers are asked again on every call; whether that returns shared or fresh objects
    // depends on how those providers were bound.
    return newInstance(options, deviceInformationProvider.get(), httpServiceWrapperProvider.get());
  }

  public static ForceVoidTransactionService_Factory create(
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<ServiceWrapper> httpServiceWrapperProvider) {
    return new ForceVoidTransactionService_Factory(deviceInformationProvider, httpServiceWrapperProvider);
  }

  public static ForceVoidTransactionService newInstance(ProviderOptions options,
      DeviceInformation deviceInformation, ServiceWrapper httpServiceWrapper) {
    return new ForceVoidTransactionService(options, deviceInformation, httpServiceWrapper);
  }
}
