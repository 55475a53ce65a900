/*
 * Builds the PlatformToolkit from eight dependencies, which it resolves from providers and passes
 * to PlatformToolkitModule.platformToolkit. Three of them concern mocking: MockConfiguration,
 * MockDelay and DelayConfig. The other five are DeviceInformation, AssetsLoader, EventDispatcher,
 * Profiler and SdkBuildType. DelayConfig reaches the toolkit twice, directly and inside MockDelay,
 * whose factory also takes a DelayConfig. The toolkit is in turn the input for the
 * SqlDriverFactory, the StringCipher and the MposDatabaseProvider factories in this package.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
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

/**
 * ScopeMetadata is empty, so the binding is unscoped. Each get() resolves all eight providers and
 * asks the module for a toolkit.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PlatformToolkitModule_PlatformToolkitFactory implements Factory<PlatformToolkit> {
  private final PlatformToolkitModule module;

  private final Provider<MockConfiguration> mockConfigurationProvider;

  /**
   * The MockDelay provider builds its value from its own Breakpoints and DelayConfig providers
   * when queried.
   */
  private final Provider<MockDelay> mockDelayProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<AssetsLoader> assetsLoaderProvider;

  private final Provider<EventDispatcher> eventDispatcherProvider;

  /**
   * Profiler is the type ProfilerModule supplies as a Singleton in this package.
   */
  private final Provider<Profiler> profilerProvider;

  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  private PlatformToolkitModule_PlatformToolkitFactory(PlatformToolkitModule module,
      Provider<MockConfiguration> mockConfigurationProvider, Provider<MockDelay> mockDelayProvider,
      Provider<DelayConfig> delayConfigProvider,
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
    // The providers are queried left to right in the order of the parameter list, starting with
    // mockConfiguration and ending with sdkBuildType. An exception from one of them means the
    // later ones are never called.
    return platformToolkit(module, mockConfigurationProvider.get(), mockDelayProvider.get(), delayConfigProvider.get(), deviceInformationProvider.get(), assetsLoaderProvider.get(), eventDispatcherProvider.get(), profilerProvider.get(), sdkBuildTypeProvider.get());
  }

  public static PlatformToolkitModule_PlatformToolkitFactory create(
      PlatformToolkitModule module, Provider<MockConfiguration> mockConfigurationProvider,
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
    // The static form takes already-resolved values. A null toolkit from the module is rejected
    // with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.platformToolkit(mockConfiguration, mockDelay, delayConfig, deviceInformation, assetsLoader, eventDispatcher, profiler, sdkBuildType));
  }
}
