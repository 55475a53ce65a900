/*
 * Dagger factory that builds a ForceVoidTransactionServiceFactory from a DeviceInformation and a
 * BackendServiceContext. The instance path reads both values from the held providers on each get()
 * call, while newInstance lets callers pass ready values directly.
 */
package io.mpos.shared.network.services;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.BackendServiceContext;
import io.mpos.platform.DeviceInformation;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ForceVoidTransactionServiceFactory_Factory implements Factory<ForceVoidTransactionServiceFactory> {
  /**
   * Supplies the DeviceInformation that is passed as the first constructor argument.
   */
  private final Provider<DeviceInformation> deviceInformationProvider;

  /**
   * Supplies the BackendServiceContext that is passed as the second constructor argument.
   */
  private final Provider<BackendServiceContext> httpServiceWrapperProvider;

  private ForceVoidTransactionServiceFactory_Factory(
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<BackendServiceContext> httpServiceWrapperProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.httpServiceWrapperProvider = httpServiceWrapperProvider;
  }

  @Override
  public ForceVoidTransactionServiceFactory get() {
    // Nothing is cached here, so each call reads both providers again and returns a new
    // ForceVoidTransactionServiceFactory.
    return newInstance(deviceInformationProvider.get(), httpServiceWrapperProvider.get());
  }

  /**
   * Only wraps the two providers; neither provider is read until get() is called.
   */
  public static ForceVoidTransactionServiceFactory_Factory create(
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<BackendServiceContext> httpServiceWrapperProvider) {
    return new ForceVoidTransactionServiceFactory_Factory(deviceInformationProvider, httpServiceWrapperProvider);
  }

  public static ForceVoidTransactionServiceFactory newInstance(
      DeviceInformation deviceInformation, BackendServiceContext httpServiceWrapper) {
    return new ForceVoidTransactionServiceFactory(deviceInformation, httpServiceWrapper);
  }
}
