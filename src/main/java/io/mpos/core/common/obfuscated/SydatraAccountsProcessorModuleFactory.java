/*
 * Builds SydatraAccountsProcessor instances from three dependency providers plus a ProviderMode
 * passed on each call. The assisted factory delegates to provide(), which resolves the providers
 * and then funnels into newInstance(), the plain constructor call.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

import javax.inject.Provider;

/**
 * Dagger-generated factory for SydatraAccountsProcessor. It holds providers for the injected
 * dependencies, while ProviderMode is supplied per call.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SydatraAccountsProcessorModuleFactory {
  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<AssetsLoader> assetsLoaderProvider;

  private final Provider<ServiceWrapper> httpExecutorProvider;

  public SydatraAccountsProcessorModuleFactory(
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<AssetsLoader> assetsLoaderProvider, Provider<ServiceWrapper> httpExecutorProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.assetsLoaderProvider = assetsLoaderProvider;
    this.httpExecutorProvider = httpExecutorProvider;
  }

  // Calls get() on each provider every time, so each processor receives whatever those providers
  // return at that moment. Each call also runs AssetsHandler.init again through the processor
  // constructor.
  public SydatraAccountsProcessor provide(ProviderMode providerMode) {
    return newInstance(deviceInformationProvider.get(), assetsLoaderProvider.get(), httpExecutorProvider.get(), providerMode);
  }

  // Static creation entry point, equivalent to calling the constructor with the same three
  // providers.
  public static SydatraAccountsProcessorModuleFactory create(
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<AssetsLoader> assetsLoaderProvider, Provider<ServiceWrapper> httpExecutorProvider) {
    return new SydatraAccountsProcessorModuleFactory(deviceInformationProvider, assetsLoaderProvider, httpExecutorProvider);
  }

  // Bypasses the providers entirely, so callers must pass dependencies that are already resolved.
  public static SydatraAccountsProcessor newInstance(DeviceInformation deviceInformation,
      AssetsLoader assetsLoader, ServiceWrapper httpExecutor, ProviderMode providerMode) {
    return new SydatraAccountsProcessor(deviceInformation, assetsLoader, httpExecutor, providerMode);
  }
}
