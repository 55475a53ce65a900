/*
 * Assembles a PlatformToolkit from eight collaborators: mock configuration, mock delay, delay
 * config, device information, assets loader, event dispatcher, profiler and SDK build type. It
 * resolves each provider and passes the values to PlatformToolkitModule.platformToolkit. Providers
 * are held from construction and resolved on every get(), so no value is fixed at wiring time. The
 * binding has no scope, and the module result is null-checked before it reaches dependents such as
 * the SQL driver and database factories.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.platform.PlatformToolkit;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.helper.SdkBuildType;

import javax.inject.Provider;

/**
 * No scope is recorded, so each get() call leads to a new platformToolkit invocation on the module
 * unless the caller caches the result.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PlatformToolkitModule_PlatformToolkitFactory implements Factory<PlatformToolkit> {
  private final PlatformToolkitModule module;

  private final Provider<MockConfiguration> mockConfigurationProvider;

  private final Provider<MockDelay> mockDelayProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<AssetsLoader> assetsLoaderProvider;

  private final Provider<EventDispatcher> eventDispatcherProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  /**
   * The constructor and create() take the providers in the same order as the module method's
   * parameters. Swapping two of them would not compile, because every provider type differs.
   */
  public PlatformToolkitModule_PlatformToolkitFactory(PlatformToolkitModule module,
      Provider<MockConfiguration> mockConfigurationProvider,
      Provider<MockDelay> mockDelayProvider, Provider<DelayConfig> delayConfigProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<AssetsLoader> assetsLoaderProvider,
      Provider<EventDispatcher> eventDispatcherProvider, Provider<Profiler> profilerProvider,
      Provider<SdkBuildType> sdkBuildTypeProvider) {
    this.module = module;
    this.mockConfigurationProvider = mockConfigurationProvider;
    this.mockDelayProvider = mockDelayProvider;
    this.delayConfigProvider = delayConfigProvider;
    this.deviceInformationProvider = deviceInformationProvider;
    this.assetsLoaderProvider = assetsLoaderProvider;
    this.eventDispatcherProvider = eventDispatcherProvider;
    this.profilerProvider = profilerProvider;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
  }

  @Override
  public PlatformToolkit get() {
    // Providers are resolved left to right before the module is called. A failure in any one, for
    // example the profiler, stops construction before the later providers are touched.
    return platformToolkit(module, mockConfigurationProvider.get(), mockDelayProvider.get(), delayConfigProvider.get(), deviceInformationProvider.get(), assetsLoaderProvider.get(), eventDispatcherProvider.get(), profilerProvider.get(), sdkBuildTypeProvider.get());
  }

  public static PlatformToolkitModule_PlatformToolkitFactory create(PlatformToolkitModule module,
      Provider<MockConfiguration> mockConfigurationProvider,
      Provider<MockDelay> mockDelayProvider, Provider<DelayConfig> delayConfigProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<AssetsLoader> assetsLoaderProvider,
      Provider<EventDispatcher> eventDispatcherProvider, Provider<Profiler> profilerProvider,
      Provider<SdkBuildType> sdkBuildTypeProvider) {
    return new PlatformToolkitModule_PlatformToolkitFactory(module, mockConfigurationProvider, mockDelayProvider, delayConfigProvider, deviceInformationProvider, assetsLoaderProvider, eventDispatcherProvider, profilerProvider, sdkBuildTypeProvider);
  }

  public static PlatformToolkit platformToolkit(PlatformToolkitModule instance,
      MockConfiguration mockConfiguration, MockDelay mockDelay, DelayConfig delayConfig,
      DeviceInformation deviceInformation, AssetsLoader assetsLoader,
      EventDispatcher eventDispatcher, Profiler profiler, SdkBuildType sdkBuildType) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.platformToolkit(mockConfiguration, mockDelay, delayConfig, deviceInformation, assetsLoader, eventDispatcher, profiler, sdkBuildType));
  }
}
